/*
 * Watches Wi-Fi and Bluetooth state broadcasts and acts only on final on/off states. Each change
 * is checked first against the stored previous-status marker, which flags a change the lock screen
 * made itself, and then against the undo flags, which flag the reverse change this receiver just
 * requested; each is consumed once. Otherwise, when locking is on and the matching feature item is
 * locked, the radio is switched back and LockService is told the requested state.
 */
package com.calvenix.applock.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;

import app.applist.AppListAdapter;
import app.prefs.PreferenceStore;

/**
 * Wi-Fi and Bluetooth behind the lock: while the switch item is locked, a change of the radio is
 * undone and the lock is shown; unlocking applies the change (LockService.onUnlockSuccess).
 */
public class SwitchReceiver extends BroadcastReceiver {

    // the next change is the one this receiver just made by undoing the user's change
    private static boolean wifiUndoing, bluetoothUndoing;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean wifi = WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction());
        boolean on;
        if (wifi) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            // Intermediate states such as ENABLING are skipped, so each user change is handled
            // once, on its final state.
            if (state != WifiManager.WIFI_STATE_ENABLED && state != WifiManager.WIFI_STATE_DISABLED) return;
            on = state == WifiManager.WIFI_STATE_ENABLED;
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) return;
            on = state == BluetoothAdapter.STATE_ON;
        } else {
            return;
        }
        PreferenceStore prefs = new PreferenceStore(context);
        int statusKey = wifi ? R.string.pref_key_temp_wifi_previous_status : R.string.pref_key_temp_bluetooth_previous_status;
        // 1 off, 2 on: the change the lock screen made after an unlock
        if (prefs.getInt(statusKey, 0) == (on ? 2 : 1)) {
            // The marker is reset so that only this one change passes. For example, a stored 2
            // followed by Wi-Fi turning on clears the marker and returns.
            prefs.put(statusKey, 0).apply();
            return;
        }
        if (wifi ? wifiUndoing : bluetoothUndoing) {
            if (wifi) wifiUndoing = false; else bluetoothUndoing = false;
            return;
        }
        // Index 0 of AppListAdapter's feature list is the Wi-Fi item and index 1 is the Bluetooth
        // item.
        String packageName = (String) AppListAdapter.featureSwitchPackages.get(wifi ? 0 : 1);
        if (!prefs.getBoolean(R.string.pref_key_lock_status, R.bool.pref_def_lock_status)
                || !PreferenceStore.getLockedApps(context).contains(packageName)) {
            return;
        }
        try {
            if (wifi) {
                // The flag is set only if the undo request was accepted; when it is refused, the
                // flag stays false.
                wifiUndoing = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(!on);
                LockService.setWifiSwitch(context, packageName, on);
            } else {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                bluetoothUndoing = on ? adapter.disable() : adapter.enable();
                LockService.setBluetoothSwitch(context, packageName, on);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
