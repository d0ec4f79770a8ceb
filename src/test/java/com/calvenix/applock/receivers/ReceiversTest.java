/*
 * Exercises the other entrances to the lock: the call and switch receivers are called directly,
 * and the dialer code arrives as an ordered broadcast. Each test reads the LockService start
 * intent or the started activity, along with the preference flags the entrance sets. The widget
 * test goes further: it runs LockService with the intent the widget produced, finds the PIN keys
 * in the window that was added, and types the PIN to see locking turn off.
 */
package com.calvenix.applock.receivers;

import static app.fragments.LockTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.PreferenceStore;

/** The call, switch and dialer-code entrances and the browser entrance. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * JUnit builds a new instance for each test, so this is read again in every test's
     * environment.
     */
    private final Application app = (Application) context();

    @Test
    public void ringingShowsTheCallLockWhileTheCallItemIsLocked() {
        // The call item is locked under its own package name as it stands, and lock status is
        // turned on in the same chain.
        setUp("1234", "ammy.android.imcommingcall").put(R.string.pref_key_lock_status, true).apply();
        // onReceive is called directly, so no broadcast or looper idle is needed before the queue
        // is read.
        new CallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        // The lock request carries both the locked item and the caller's number.
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals("ammy.android.imcommingcall", lock.getStringExtra(LockService.EXTRA_TARGET_PACKAGE_NAME));
        assertEquals("5550100", lock.getStringExtra(LockService.EXTRA_INCOMING_NUMBER));
    }

    @Test
    public void bluetoothChangeIsHeldBehindTheLockAndTheUnlocksOwnChangePasses() {
        PreferenceStore prefs = setUp("1234", "ammy.android.net.bluetooth");
        prefs.put(R.string.pref_key_lock_status, true).apply();
        SwitchReceiver receiver = new SwitchReceiver();
        // Bluetooth turning on while its item is locked starts the lock with the bluetooth switch
        // flag set, so the change waits for an unlock.
        receiver.onReceive(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals("ammy.android.net.bluetooth", lock.getStringExtra(LockService.EXTRA_TARGET_PACKAGE_NAME));
        assertTrue(lock.getBooleanExtra(LockService.EXTRA_SWITCH_BLUETOOTH, false));

        // after the unlock the lock screen turns it on and records that (2)
        prefs.put(R.string.pref_key_temp_bluetooth_previous_status, 2).apply();
        receiver.onReceive(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // With the previous status recorded as 2, the same state change passes without starting
        // the lock.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void dialerCodeAndBrowserOpenTheAppAndCountAsTried() {
        PreferenceStore prefs = setUp("1234");
        // The code is read with its resource default, so the test follows whatever default dial
        // code the app ships.
        String code = prefs.getString(R.string.pref_key_dial_launch_number, R.string.pref_def_dial_launch_number);
        // the dialer's ordered broadcast reaches the manifest's CallReceiver
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, code), null);
        // Delivers the ordered broadcast to the receiver declared in the manifest.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening the app this way also records that the dialer entrance was tried.
        assertTrue(prefs.getBoolean(R.string.pref_key_dial_launch_had_tried, R.bool.pref_def_dial_launch_had_tried));

        // The VIEW intent carries the address from resources; setup runs the create, start and
        // resume steps that launch MainActivity.
        BrowserLaunchActivity browser = Robolectric.buildActivity(BrowserLaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(app.getString(R.string.hide_icon_message_from_browser_web_address)))).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean(R.string.pref_key_browser_launch_had_tried, R.bool.pref_def_browser_launch_had_tried));
    }

    @Test
    public void widgetTurnsLockingOffOnlyThroughTheLockScreen() {
        PreferenceStore prefs = setUp("1234");
        prefs.put(R.string.pref_key_lock_status, true).apply();
        grantOverlay();
        // Tells LockTestSupport that the monitor is not running before the widget is tapped.
        monitorNotRunning();
        new LockWidgetProvider().onReceive(app, new Intent(app, LockWidgetProvider.class).setAction(LockWidgetProvider.ACTION_TOGGLE));
        Intent show = shadowOf(app).getNextStartedService();
        // With locking on, a tap does not turn it off; it asks for the lock for the widget-switch
        // item, and lock status stays on.
        assertEquals("ammy.android.widgetswitch", show.getStringExtra(LockService.EXTRA_TARGET_PACKAGE_NAME));
        assertTrue(prefs.getBoolean(R.string.pref_key_lock_status, R.bool.pref_def_lock_status));

        // Runs LockService with the exact intent the widget produced, and the idle lets it add its
        // lock window.
        Robolectric.buildService(LockService.class, show).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        java.util.List<android.view.View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        // The last view added to the window manager is taken as the lock window, and the four PIN
        // keys are clicked there in order.
        for (char c : "1234".toCharArray()) key(windows.get(windows.size() - 1), String.valueOf(c)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Only after the correct PIN has been entered does lock status turn off.
        assertTrue(!prefs.getBoolean(R.string.pref_key_lock_status, R.bool.pref_def_lock_status));
    }

    /**
     * Depth-first search for a TextView whose text equals the digit; it returns that view's
     * parent, the view that gets clicked. It returns null when no such view exists, and the caller
     * would then throw a NullPointerException on performClick.
     */
    private android.view.View key(android.view.View view, String digit) {
        if (view instanceof android.widget.TextView && digit.contentEquals(((android.widget.TextView) view).getText())) return (android.view.View) view.getParent();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = key(((android.view.ViewGroup) view).getChildAt(i), digit);
                if (found != null) return found;
            }
        }
        return null;
    }
}
