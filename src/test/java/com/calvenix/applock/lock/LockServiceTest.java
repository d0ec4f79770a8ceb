/*
 * Tests LockService's window for an installed app labelled Alpha with the PIN 1234. The tests
 * cover the title and icon, relocking after an unlock, the back key and screen off, a hide request
 * for a call lock, the cover and forgot-password menu, fingerprint unlock, and the ad banner.
 * showLock starts the service for a package and returns the newest window; the field service
 * always holds the last service started. The binds flag lets a test register a bound
 * MonitorService first, so that showLock does not call monitorNotRunning and override it. getField
 * reads private fields of the service and of the monitor's listener by reflection.
 */
package com.calvenix.applock.lock;

import static app.fragments.LockTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.calvenix.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private Application app;
    private PreferenceStore prefs;
    private LockService service;
    /**
     * When set, showLock leaves binding to the MonitorService that the test registered.
     */
    private boolean binds;

    @Before
    public void pinSet() {
        app = (Application) context();
        installApp("com.example.alpha", "Alpha");
        grantOverlay();
        prefs = setUp("1234", "com.example.alpha");
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View showLock(String packageName) {
        if (!binds) monitorNotRunning();
        service = Robolectric.buildService(LockService.class, LockService.createLockIntent(app, packageName))
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Several locks may be up at once in one test, so the newest window is the last one.
        return windows().get(windows().size() - 1);
    }

    @Test
    public void lockShowsTheAppAndTheRightPinOpensItAndMarksItUnlocked() {
        // A relock delay of "15" is saved, and the lock is switched on, before the monitor is
        // created.
        prefs.put(R.string.pref_key_delay_time, "15").apply();
        prefs.put(R.string.pref_key_lock_status, true).apply();
        MonitorService monitor = Robolectric.buildService(MonitorService.class).create().get();
        // Binding to MonitorService now returns this monitor's binder, so the lock and the test
        // share one monitor.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MonitorService.class), monitor.onBind(null));
        binds = true;

        View root = showLock("com.example.alpha");
        assertEquals("Alpha", ((TextView) root.findViewById(R.id.lock_tv_title)).getText().toString());
        assertNotNull(((ImageView) root.findViewById(R.id.lock_iv_app_icon)).getDrawable());
        type(root, "1234");
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // unlocked: within the relock delay the app opens without the lock
        while (shadowOf(app).getNextStartedService() != null) { }
        ((app.lock.LockManager) getField(monitor, "listener")).onAppChanged("com.example.other", "com.example.alpha");
        Intent next = shadowOf(app).getNextStartedService();
        // Passes when nothing starts or when the started intent has an action, so only a start
        // without an action fails it.
        assertTrue(next == null || next.getAction() != null);
    }

    @Test
    public void backGoesHomeAndScreenOffHidesTheLock() {
        // The back key is tested on the app's own lock. Down and up are both sent, so a handler
        // that acts on either event is exercised.
        View root = showLock(app.getPackageName()); // this app's own lock takes the back key
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back starts the home screen and closes the lock.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(windows().isEmpty());

        showLock("com.example.alpha");
        // A screen-off broadcast alone must remove the Alpha lock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void anotherAppsShowDuringTheCallLockLeavesItToTheCallsEnd() {
        showLock("ammy.android.imcommingcall");
        // While the call package's lock is shown, a second start request with id 2 asks for Alpha.
        service.onStartCommand(LockService.createLockIntent(app, "com.example.alpha"), 0, 2);
        // The configuration change shows the lock again before the hide.
        service.onConfigurationChanged(app.getResources().getConfiguration()); // rotation re-shows the lock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A hide aimed only at the call package must leave no window at all, including the one
        // asked for Alpha.
        service.onStartCommand(new Intent(app, LockService.class).setAction(LockService.ACTION_HIDE)
                .putExtra(LockService.EXTRA_TARGET_PACKAGE_NAME, "ammy.android.imcommingcall"), 0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void coverAndForgotPasswordMenuWorkFromTheLockScreen() throws Exception {
        prefs.put(R.string.pref_key_cover_type, app.getString(R.string.pref_val_cover_force_close)).apply();
        prefs.put(R.string.pref_key_authetication_email, "me@example.com").apply();
        View root = showLock("com.example.alpha");
        // The force-close cover adds one child to the cover layout.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.lock_cover_layout)).getChildCount());

        root.findViewById(R.id.btnMore).performClick();
        // The popup menu is created when the more button is clicked and is read from the service's
        // private popupMenu field.
        PopupMenu menu = (PopupMenu) getField(service, "popupMenu");
        menu.getMenu().performIdentifierAction(R.id.action_forgot_password, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Looks only at fields declared on the runtime class itself, not on its superclasses. A
     * missing field becomes an AssertionError that fails the test.
     */
    private static Object getField(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fingerprintOpensThisAppsOwnLock() {
        prefs.put(R.string.pref_key_finger_print, true).apply();
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        android.hardware.fingerprint.FingerprintManager fingerprints = app.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
        org.robolectric.shadows.ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // The fingerprint option is on and one enrolled fingerprint is set, so the app's own lock
        // listens to the sensor.
        showLock(app.getPackageName());
        waitFor(() -> false);
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A failed match leaves the single lock window in place.
        assertEquals(1, windows().size());
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void fromTheTenthLockTheLockScreenShowsABannerUnlessPro() {
        app.prefs.AnalyticsPrefs analytics = new app.prefs.AnalyticsPrefs(app);
        // Nine shows are counted beforehand, so showing Alpha is the tenth lock.
        for (int i = 0; i < 9; i++) analytics.incrementCount("time_show_locker");
        android.view.ViewGroup ads = showLock("com.example.alpha").findViewById(R.id.lock_ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner container is visible and holds an AdView from the Google Mobile Ads library.
        assertTrue(ads.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // With a subscription saved, the next lock, for beta, gets no ad child.
        prefs.put(R.string.pref_key_current_subscription, true).apply();
        ads = showLock("com.example.beta").findViewById(R.id.lock_ad_container);
        assertEquals(0, ads.getChildCount());
    }
}
