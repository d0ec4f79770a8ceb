/*
 * Tests the pattern, cover and fingerprint parts of the lock, using LockServicePinTest's helpers
 * to install Mail, start LockService and tear down windows. Each test first overrides the lock
 * preferences, then shows the lock and acts on the first window. draw turns row and column pairs
 * into a touch gesture over the pattern grid. unlocked is true only when the service has stopped
 * itself and no window remains.
 */
package com.calvenix.applock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.StartFingerprintActivity;
import com.calvenix.applock.ui.cover.CoverForceCloseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.prefs.PreferenceStore;

/** Pattern, covers and fingerprint of the lock screen, through LockService. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceUnlockTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final PreferenceStore store = new PreferenceStore(context);

    @After
    public void tearDown() {
        LockServicePinTest.closeWindows(context);
    }

    @Before
    public void setUp() {
        LockServicePinTest.lockedMailWithPin(context, store);
    }

    /**
     * Takes cells as row, column pairs and touches the centre of each. For example, with width 300
     * and no padding a cell is 100 wide, so column 2 gives x = 250 and row 0 gives y = 50.
     */
    private static void draw(PatternView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        float cw = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float ch = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        for (int i = 0; i < cells.length; i += 2) {
            float x = view.getPaddingLeft() + (cells[i + 1] + 0.5f) * cw;
            float y = view.getPaddingTop() + (cells[i] + 0.5f) * ch;
            // The first cell is ACTION_DOWN and the rest are ACTION_MOVE, all with the same
            // timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP ends the gesture so the pattern is checked.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wrongPatternIsClearedAndTheRightOneUnlocks() {
        // Lock type 2 means pattern. The stored pattern is the top row from left to right and then
        // one step down on the right, and drawn cells are kept out of sight.
        store.put(R.string.pref_key_lock_type, 2).put(R.string.pref_key_visible_pattern, false)
                .put(R.string.pref_key_pattern, PatternCodec.encode(Arrays.asList(PatternView.Cell.of(0, 0),
                        PatternView.Cell.of(0, 1), PatternView.Cell.of(0, 2), PatternView.Cell.of(1, 2)))).apply();
        LockService service = LockServicePinTest.show(context);
        PatternView pattern = LockServicePinTest.windows(service).get(0).findViewById(R.id.patternView);

        // Draws the left column from top to bottom and then one step right, which does not match.
        draw(pattern, 0, 0, 1, 0, 2, 0, 2, 1);
        assertNotEquals("", pattern.getPatternString());
        // A wrong pattern stays drawn at first and is cleared only after 600 ms of looper time.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("", pattern.getPatternString());
        assertFalse(LockServicePinTest.unlocked(service));

        draw(pattern, 0, 0, 0, 1, 0, 2, 1, 2);
        assertTrue(LockServicePinTest.unlocked(service));
    }

    @Test
    public void forceCloseCoverHidesTheLockUntilLongPressed() {
        store.put(R.string.pref_key_cover_type, context.getString(R.string.pref_val_cover_force_close)).apply();
        LockService service = LockServicePinTest.show(context);
        ViewGroup coverLayout = LockServicePinTest.windows(service).get(0).findViewById(R.id.lock_cover_layout);
        assertEquals(View.VISIBLE, coverLayout.getVisibility());
        assertTrue(coverLayout.getChildAt(0) instanceof CoverForceCloseView);

        // A long press on the cover's OK button hides the cover layout and removes its child.
        coverLayout.findViewById(R.id.cover_ok).performLongClick();
        assertEquals(View.GONE, coverLayout.getVisibility());
        assertEquals(0, coverLayout.getChildCount());
    }

    @Test
    public void fingerprintFailureCountsAndSuccessUnlocks() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        store.put(R.string.pref_key_finger_print, true).apply();
        LockService service = LockServicePinTest.show(context);
        // Waits in 100 ms steps, up to 50 times (five seconds), for the prompt to start. peek does
        // not consume the intent, so the next line still receives it.
        for (int i = 0; i < 50 && shadowOf(context).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Intent prompt = shadowOf(context).getNextStartedActivity();
        assertEquals(StartFingerprintActivity.class.getName(), prompt.getComponent().getClassName());
        // The prompt must carry intent_fingerprint set to true.
        assertTrue(prompt.getBooleanExtra("intent_fingerprint", false));
        // The activity is only created, not fully set up, which is enough for it to react to the
        // sensor.
        org.robolectric.android.controller.ActivityController<StartFingerprintActivity> activity =
                Robolectric.buildActivity(StartFingerprintActivity.class, prompt).create();

        sensor.authenticationFails();
        ShadowLooper.idleMainLooper();
        // A failed match vibrates for 50 ms and does not unlock.
        assertEquals(50, shadowOf((Vibrator) service.getSystemService(VIBRATOR())).getMilliseconds());
        assertFalse(LockServicePinTest.unlocked(service));

        sensor.authenticationSucceeds();
        assertTrue(activity.get().isFinishing());
        // Destroying the finished activity comes before the unlock check.
        activity.destroy();
        assertTrue(LockServicePinTest.unlocked(service));
    }

    private static String VIBRATOR() {
        return android.content.Context.VIBRATOR_SERVICE;
    }
}
