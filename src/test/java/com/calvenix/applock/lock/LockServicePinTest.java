/*
 * Tests the PIN pad of the lock window by starting LockService with createLockIntent for a locked
 * package, in the same way LockManager starts it. The static helpers lockedMailWithPin, windows,
 * closeWindows, show and unlocked are also called by LockServiceUnlockTest, so changes to them
 * affect both classes. show starts the service and runs the looper, type presses keys by their
 * labels, and slots reads what has been entered. unlocked counts the lock as passed only when the
 * service has stopped itself and no window is left. Every test removes its windows in tearDown.
 */
package com.calvenix.applock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvenix.applock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

/** The PIN pad of the lock screen, through LockService as LockManager starts it. */
@RunWith(RobolectricTestRunner.class)
public class LockServicePinTest {

    /**
     * The package that the tests install under the label Mail and lock.
     */
    static final String LOCKED = "com.example.mail";
    private final Application context = RuntimeEnvironment.getApplication();
    private final PreferenceStore store = new PreferenceStore(context);
    private LockService service;
    private View root;

    /**
     * Runs before each test, so each one starts with Mail installed and the PIN 1234.
     */
    @Before
    public void setUp() {
        lockedMailWithPin(context, store);
    }

    /** The app "Mail" installed, PIN 1234 set, and the monitor not running. */
    static void lockedMailWithPin(Application context, PreferenceStore store) {
        // Binding with flags 0 never starts MonitorService; here it is not running.
        shadowOf(context).declareComponentUnbindable(new ComponentName(context, MonitorService.class));
        // A package with label Mail is installed so the lock has a real target to show.
        PackageInfo mail = new PackageInfo();
        mail.packageName = LOCKED;
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = LOCKED;
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(context.getPackageManager()).installPackage(mail);
        // Lock type 1 is saved together with the PIN 1234. LockServiceUnlockTest's pattern test
        // overwrites the type with 2.
        store.put(R.string.pref_key_password, "1234").put(R.string.pref_key_lock_type, 1).apply();
    }

    @After
    public void tearDown() {
        // Removes the windows after every test, including a test that fails midway, so none
        // carries over.
        closeWindows(context);
    }

    static List<View> windows(Context context) {
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Takes down a lock window a test leaves up, so no view root outlives its test's looper. */
    static void closeWindows(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Walks over a copy of the window list, so removing views does not change the list being
        // iterated.
        for (View view : new java.util.ArrayList<>(windows(context))) {
            windowManager.removeViewImmediate(view);
        }
    }

    static LockService show(Context context) {
        // Starts the service with start id 1 through create and startCommand, then runs the looper
        // so the posted window is added.
        LockService service = Robolectric.buildService(LockService.class, LockService.createLockIntent(context, LOCKED))
                .create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    static boolean unlocked(LockService service) {
        // Gives the looper a second so delayed hiding and stopping can finish before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(service).isStoppedBySelf() && windows(service).isEmpty();
    }

    private void start() {
        service = show(context);
        // The lock is the only window after show, so index 0 is taken.
        root = windows(service).get(0);
    }

    /** Presses the keys by their labels, wherever the (maybe shuffled) digits sit. */
    private void type(String digits) {
        for (char c : digits.toCharArray()) {
            // The keypad is the parent of key 0. Each key is a ViewGroup whose second child is a
            // TextView label, and a key is pressed when that label equals the digit.
            ViewGroup pad = (ViewGroup) root.findViewById(R.id.container_b0).getParent();
            for (int i = 0; i < pad.getChildCount(); i++) {
                View key = pad.getChildAt(i);
                if (key instanceof ViewGroup && ((ViewGroup) key).getChildAt(1) instanceof TextView
                        && ((TextView) ((ViewGroup) key).getChildAt(1)).getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                }
            }
            // Runs the looper after each press so that any check a press triggers, such as
            // comparing a full PIN, is done before the next digit.
            ShadowLooper.idleMainLooper();
        }
    }

    private String slots() {
        return ((PasswordTextView) root.findViewById(R.id.passwordTextView)).getText();
    }

    @Test
    public void wrongPinClearsAndCorrectPinUnlocks() {
        start();
        type("1235");
        // Four digits 1235 make a full wrong PIN, so the slots are emptied and the phone vibrates
        // for 50 ms.
        assertEquals("", slots());
        assertEquals(50, shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(unlocked(service));

        type("12");
        root.findViewById(R.id.numlock_bRight).performClick();
        // Trace: typing "12" gives "12", a click on the right button deletes one digit to give
        // "1", and typing "2" then gives "12". A long press clears all of it.
        assertEquals("1", slots());
        type("2");
        root.findViewById(R.id.numlock_bRight).performLongClick();
        assertEquals("", slots());

        type("1234");
        assertTrue(unlocked(service));
    }

    @Test
    public void pinWithTimeNeedsTheCurrentHourAndMinute() {
        store.put(R.string.pref_key_time_password_key, true).apply();
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        start();
        // With the time option on, 1234 alone stays in the slots and does not unlock.
        type("1234");
        assertEquals("1234", slots());
        assertFalse(unlocked(service));
        Calendar now = Calendar.getInstance();
        // TIME_12_24 is set to 24, so the hour is HOUR_OF_DAY. For example, at 09:05 the test adds
        // "0905" after the PIN, making "12340905".
        type(AppUtils.padTwoDigits(now.get(Calendar.HOUR_OF_DAY)) + AppUtils.padTwoDigits(now.get(Calendar.MINUTE)));
        assertTrue(unlocked(service));
    }

    @Test
    public void shuffledKeypadStillTakesThePin() {
        store.put(R.string.pref_key_ramdom_password_key, true).apply();
        start();
        StringBuilder labels = new StringBuilder();
        // Reads the labels of keys b0 to b9 in order. Sorting them to exactly "0123456789" shows
        // each digit appears once, however the keys are shuffled.
        int[] keys = {R.id.container_b0, R.id.container_b1, R.id.container_b2, R.id.container_b3, R.id.container_b4,
                R.id.container_b5, R.id.container_b6, R.id.container_b7, R.id.container_b8, R.id.container_b9};
        for (int key : keys) {
            labels.append(((TextView) ((ViewGroup) root.findViewById(key)).getChildAt(1)).getText());
        }
        char[] sorted = labels.toString().toCharArray();
        java.util.Arrays.sort(sorted);
        assertEquals("0123456789", new String(sorted));
        // type finds keys by label, so the same PIN unlocks on the shuffled pad.
        type("1234");
        assertTrue(unlocked(service));
    }
}
