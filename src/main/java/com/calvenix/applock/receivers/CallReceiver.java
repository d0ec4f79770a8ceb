/*
 * Reacts to two broadcasts. On an outgoing call, a dialed number equal to the stored dial code is
 * cancelled and MainActivity opens instead. On a phone state change, the lock for CALL_PACKAGE is
 * shown or hidden. Any other action, locking being off, or CALL_PACKAGE missing from the locked
 * list makes it return without effect.
 */
package com.calvenix.applock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.ui.MainActivity;

import app.prefs.PreferenceStore;

/**
 * Phone events: a ringing call shows the incoming-call lock while that item is locked, and the
 * secret dialer code (pref_key_dial_launch_number) opens this app instead of calling.
 */
public class CallReceiver extends BroadcastReceiver {

    /**
     * The name looked up in the locked list and passed to LockService for the incoming-call item.
     */
    static final String CALL_PACKAGE = "ammy.android.imcommingcall";

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceStore prefs = new PreferenceStore(context);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            String code = prefs.getString(R.string.pref_key_dial_launch_number, R.string.pref_def_dial_launch_number);
            if (number != null && number.equals(code)) {
                // Setting null result data in this ordered broadcast cancels the outgoing call, so
                // the secret code is never actually dialed.
                setResultData(null);
                prefs.putValue(R.string.pref_key_dial_launch_had_tried, true);
                prefs.commit();
                context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            // The outgoing-call branch always ends here, whether or not the number matched.
            return;
        }
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                || !prefs.getBoolean(R.string.pref_key_lock_status, R.bool.pref_def_lock_status)
                || !PreferenceStore.getLockedApps(context).contains(CALL_PACKAGE)) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            LockService.showIncomingCall(context, CALL_PACKAGE, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // IDLE removes the lock once the call is over. Any other state, such as OFFHOOK, falls
            // through with no action.
            LockService.hideLock(context, CALL_PACKAGE);
        }
    }
}
