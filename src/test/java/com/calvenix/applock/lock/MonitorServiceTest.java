/*
 * Drives MonitorService under Robolectric by feeding it fake usage events and system broadcasts,
 * then reads which lock requests came out of it. Before each test, LockTestSupport stores the PIN
 * "1234" and three locked packages, and the test turns lock status on. Each test builds the
 * service through startMonitor and then calls front once per app switch. front drains old service
 * starts, posts one foreground event, runs the main looper, and sorts the new starts: a null
 * action is a show request and ACTION_HIDE is a hide request, which goes into the shared field
 * hidden. notifyPackageResumed and notifyPackageChanged stand in for the lock screen and the app
 * list telling the monitor that a package was let through or locked again.
 */
package com.calvenix.applock.lock;

import static app.fragments.LockTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvenix.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import app.prefs.PreferenceStore;

/** The monitor sees the app in front through usage events; LockManager decides whether to lock. */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

    /**
     * Cast to Application so that shadowOf gives the queues of started services and started
     * activities.
     */
    private Application app;
    /**
     * Tests write extra keys such as the delay here before they call startMonitor.
     */
    private PreferenceStore prefs;
    private MonitorService monitor;
    /**
     * Package named by the last hide request front saw; it survives later front calls until
     * another hide request replaces it.
     */
    private String hidden;

    /**
     * Runs before every test: grants usage access and overlay, stores the PIN and the locked
     * packages alpha, zebra and settings, then turns lock status on.
     */
    @Before
    public void lockOn() {
        app = (Application) context();
        grantUsageAccess();
        grantOverlay();
        prefs = setUp("1234", "com.example.alpha", "com.example.zebra", "com.android.settings");
        prefs.put(R.string.pref_key_lock_status, true).apply();
    }

    private void startMonitor() {
        // Only onCreate runs here, not onStartCommand; get hands back the instance so tests can
        // call its methods directly.
        monitor = Robolectric.buildService(MonitorService.class).create().get();
    }

    /** The package comes to the front; returns the package the lock screen was asked for, if any. */
    private String front(String packageName) {
        // Empties the queue of started services so that the loop below sees only the starts caused
        // by this one event.
        while (shadowOf(app).getNextStartedService() != null) { }
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // Gives the main looper 300 ms so that work the service posts there after the event runs
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String shown = null;
        // Reads every service start since the drain. If several show requests arrive, the last one
        // wins.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getAction() == null) shown = i.getStringExtra(LockService.EXTRA_TARGET_PACKAGE_NAME);
            if (LockService.ACTION_HIDE.equals(i.getAction())) hidden = i.getStringExtra(LockService.EXTRA_TARGET_PACKAGE_NAME);
        }
        // A start of LockServiceActivity also counts as a show request and overrides any service
        // result; other activity starts are ignored.
        Intent activity = shadowOf(app).getNextStartedActivity();
        if (activity != null && LockServiceActivity.class.getName().equals(activity.getComponent().getClassName())) {
            shown = activity.getStringExtra(LockService.EXTRA_TARGET_PACKAGE_NAME);
        }
        return shown;
    }

    @Test
    public void lockedAppInFrontAsksForTheLockAndLeavingRelocksAtOnce() {
        startMonitor();
        // The monitor runs in the foreground, and the id of its notification is pinned to this
        // value.
        assertEquals(84235978, shadowOf(monitor).getLastForegroundNotificationId());
        monitor.hideForegroundNotification(); // below O when the notification is turned off
        // Hiding the notification starts HelperService, which is the first service in the queue.
        assertEquals(HelperService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("com.example.alpha", front("com.example.alpha"));
        monitor.notifyPackageResumed("com.example.alpha"); // unlocked on the lock screen
        // After the unlock, switching to a package that is not locked shows nothing but sends a
        // hide request for alpha.
        assertNull(front("com.example.other"));
        assertEquals("com.example.alpha", hidden); // leaving hides the lock
        // With no relock delay stored, coming back to alpha asks for the lock again at once.
        assertEquals("com.example.alpha", front("com.example.alpha"));
        // A package outside the locked list never gets a lock request.
        assertNull(front("com.example.unlocked"));
    }

    @Test
    public void relockDelayKeepsTheAppOpenUntilItRunsOut() {
        // The delay is stored as the string "15". The 16-second idle below is what takes the test
        // past it.
        prefs.put(R.string.pref_key_delay_time, "15").apply();
        startMonitor();
        front("com.example.alpha");
        monitor.notifyPackageResumed("com.example.alpha");
        front("com.example.other");
        // Inside the delay, returning to the unlocked app shows no lock.
        assertNull(front("com.example.alpha"));
        front("com.example.other");
        // Moves the clock past the 15-second delay so that the next visit to alpha locks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("com.example.alpha", front("com.example.alpha"));
    }

    @Test
    public void screenOffRelocksAndEnterOnceUnlocksAll() {
        // A delay of "-1" together with enter-once-unlock-all means that one unlock lets every
        // locked app through, which is why zebra and alpha pass below.
        prefs.put(R.string.pref_key_delay_time, "-1").apply();
        prefs.put(R.string.pref_key_enter_once_unlock_all, true).apply();
        startMonitor();
        front("com.example.alpha");
        monitor.notifyPackageResumed("com.example.alpha");
        front("com.example.other");
        assertNull(front("com.example.zebra"));
        assertNull(front("com.example.alpha"));

        // Turning the screen off and back on ends the shared unlock, so alpha locks again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("com.example.alpha", front("com.example.alpha"));
    }

    @Test
    public void settingsIsLetThroughWhileTheAppSendsTheUserThere() {
        startMonitor();
        monitor.notifyPackageResumed("com.android.settings"); // AppListFragment.allowPackage
        // Settings was let through by notifyPackageResumed, so it opens without a lock.
        assertNull(front("com.android.settings"));
        front("com.example.other");
        // Once the package is locked again, its next visit asks for the lock.
        monitor.notifyPackageChanged("com.android.settings"); // back: AppListFragment.resumeLockFor
        // on Android R and later the Settings lock is the lock activity
        assertEquals("com.android.settings", front("com.android.settings"));
    }

    @Test
    public void recentsShowsTheSystemUiLockAndHomeHidesIt() {
        // Marks systemui as locked by writing its key straight into the raw preferences, not
        // through PreferenceStore.put.
        PreferenceStore.getPreferences(app).edit().putBoolean("com.android.systemui", true).apply();
        startMonitor();
        // Drains the starts from service creation so that the next start in the queue is the one
        // caused by the broadcast.
        while (shadowOf(app).getNextStartedService() != null) { }
        // The "reason" extra picks the case: "recentapps" shows the systemui lock, and "homekey"
        // below hides it. The idle that follows delivers the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedService();
        assertNull(shown.getAction());
        assertEquals("com.android.systemui", shown.getStringExtra(LockService.EXTRA_TARGET_PACKAGE_NAME));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent hidden = shadowOf(app).getNextStartedService();
        assertEquals(LockService.ACTION_HIDE, hidden.getAction());
        assertEquals("com.android.systemui", hidden.getStringExtra(LockService.EXTRA_TARGET_PACKAGE_NAME));
    }

    @Test
    public void turningLockingOffStopsTheMonitor() {
        startMonitor();
        // Collects the actions the local broadcast manager delivers to the receiver below.
        java.util.List<String> heard = new java.util.ArrayList<>();
        // The filter matches the service_stopped action only when it carries the start/stop event
        // category.
        android.content.IntentFilter filter = new android.content.IntentFilter("com.calvenix.applock.intent.action.service_stopped");
        filter.addCategory("com.calvenix.applock.intent.category.service_start_stop_event");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        Intent stop = new Intent(app, MonitorService.class).setAction("com.calvenix.applock.intent.action.stop_lock_service");
        // Delivers the stop action with start id 2, and the service answers by calling stopSelf,
        // which isStoppedBySelf checks.
        monitor.onStartCommand(stop, 0, 2);
        assertEquals(true, shadowOf(monitor).isStoppedBySelf());
        // Under Robolectric, stopSelf only records the stop, so onDestroy is called by hand; the
        // count is checked after this call and a looper idle.
        monitor.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size()); // the Apps and Settings pages hear service_stopped
        // Once the monitor has stopped, a locked app coming to the front gets no lock request.
        assertNull(front("com.example.alpha"));
    }
}
