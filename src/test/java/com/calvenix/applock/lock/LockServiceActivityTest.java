/*
 * Tests the lock screen that LockServiceActivity shows in two cases: the app's own lock when
 * MainActivity opens, and the lock in front of ManageStorageActivity. Each test takes the activity
 * intent that the launching screen recorded and passes it to runLock. runLock builds
 * LockServiceActivity, drives the LockService that the activity asked to start, and runs the main
 * looper. lockView then finds the lock window among the activity's window-manager views so the
 * test can type a PIN into it. pinSet sets the PIN to 1234 before every test, and that is the PIN
 * the tests type.
 */
package com.calvenix.applock.lock;

import static app.fragments.LockTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.MainActivity;
import com.calvenix.applock.ui.ManageStorageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The lock screen inside LockServiceActivity: this app's own lock and the manage-space lock. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceActivityTest {

    private Application app;

    @Before
    public void pinSet() {
        app = (Application) context();
        grantOverlay();
        monitorNotRunning();
        setUp("1234");
    }

    /** Runs the lock activity the intent asks for, with the lock service it starts; returns it. */
    private LockServiceActivity runLock(Intent started) {
        // Fails at once if the launching screen started any activity other than the lock.
        assertEquals(LockServiceActivity.class.getName(), started.getComponent().getClassName());
        LockServiceActivity activity = Robolectric.buildActivity(LockServiceActivity.class, started).setup().get();
        // Robolectric only records started services, so the LockService start request that the
        // activity made is taken from the application and run by hand with start id 1.
        Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Runs the main looper for a second so that posted work, such as adding the lock window,
        // is done before a test searches for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * The lock is a separate window in the activity's window manager, not its content view, so
     * each root view is checked for the lock view id. An AssertionError is thrown if no window
     * holds it.
     */
    private View lockView(LockServiceActivity activity) {
        for (View root : org.robolectric.shadows.ShadowWindowManagerImpl.class.cast(
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews()) {
            if (root.findViewById(R.id.lock_lockview) != null) return root;
        }
        throw new AssertionError("no lock view in the activity");
    }

    @Test
    public void openingTheAppAsksForItsLockAndTheRightPinLetsIn() {
        monitorNotRunning();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        LockServiceActivity lock = runLock(shadowOf(main).getNextStartedActivity());
        type(lockView(lock), "1234");
        // The right PIN closes only the lock activity and leaves MainActivity running underneath.
        assertTrue(lock.isFinishing());
        assertFalse(main.isFinishing());
        // opened again from the launcher: the lock again
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(LockServiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manageSpaceAsksForTheLockThenOffersToClearData() {
        ManageStorageActivity manage = Robolectric.buildActivity(ManageStorageActivity.class).setup().get();
        // ManageStorageActivity finishes straight away after starting the lock.
        assertTrue(manage.isFinishing());
        LockServiceActivity lock = runLock(shadowOf(manage).getNextStartedActivity());
        assertEquals("Enter PIN to unlock Security",
                ((android.widget.TextView) lockView(lock).findViewById(R.id.lock_tv_footer)).getText().toString());
        assertNotNull(((android.widget.ImageView) lockView(lock).findViewById(R.id.lock_iv_app_icon)).getDrawable());
        type(lockView(lock), "1234");

        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ManageStorageActivity.class.getName(), back.getComponent().getClassName());
        // The default of true means this check passes only if the extra is present and set to
        // false, so the reopened screen skips its own lock.
        assertFalse(back.getBooleanExtra(ManageStorageActivity.showLockScreenExtra, true));
        Robolectric.buildActivity(ManageStorageActivity.class, back).setup();
        // Gives ManageStorageActivity 300 ms of looper time to show its clear-data dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
