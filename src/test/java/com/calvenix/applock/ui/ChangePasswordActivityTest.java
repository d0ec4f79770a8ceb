/*
 * Runs ChangePasswordActivity in PIN mode and in pattern mode, with LockSettings passed as an
 * extra. Each entry has to be given twice before anything is stored. A mismatch resets the flow,
 * and a pattern that is too short is refused at once. The helpers type digits through the key
 * views and turn grid cells into touch coordinates, idling the main looper so that the activity's
 * posted steps run before the test checks its state.
 */
package com.calvenix.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.lock.PatternCodec;
import com.calvenix.applock.lock.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.lock.LockSettings;
import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * The index equals the digit, so KEYS['7' - '0'] is container_b7.
     */
    private static final int[] KEYS = {R.id.container_b0, R.id.container_b1, R.id.container_b2, R.id.container_b3,
            R.id.container_b4, R.id.container_b5, R.id.container_b6, R.id.container_b7, R.id.container_b8, R.id.container_b9};

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore store = new PreferenceStore(context);

    /**
     * Builds LockSettings from the context, then overrides only the lock type and grid size before
     * passing it as the serializable EXTRA_OPTIONS extra.
     */
    private ChangePasswordActivity start(int lockType, int patternSize) {
        LockSettings options = new LockSettings(context);
        options.lockType = lockType;
        options.patternSize = patternSize;
        Intent intent = new Intent(context, ChangePasswordActivity.class).putExtra(LockService.EXTRA_OPTIONS, options);
        return Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns the character '3' into index 3; a character that isn't a digit would
            // fall outside the array.
            activity.findViewById(KEYS[c - '0']).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_change_password_title)).getText().toString();
    }

    /** Drags over the given row/column pairs of a size x size grid. */
    private static void draw(PatternView view, int size, int... cells) {
        long t = SystemClock.uptimeMillis();
        // Cell size excludes padding; a 400 px view with no padding and size 4 gives 100 px cells,
        // so column 3 is touched at x = (3 + 0.5) * 100 = 350.
        float cw = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / (float) size;
        float ch = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / (float) size;
        for (int i = 0; i < cells.length; i += 2) {
            float x = view.getPaddingLeft() + (cells[i + 1] + 0.5f) * cw;
            float y = view.getPaddingTop() + (cells[i] + 0.5f) * ch;
            // The first pair is a press and every later pair a move; the release is sent at the
            // last point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length - 2) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pinEnteredTwiceIsStored() {
        ChangePasswordActivity activity = start(1, 3);
        type(activity, "1234");
        // After four digits the title asks for confirmation, so four digits complete one entry.
        assertEquals(context.getString(R.string.change_password_confirm_pin), title(activity));
        type(activity, "1234");

        assertEquals("1234", store.getString(R.string.pref_key_password));
        assertEquals(1, store.getLockType());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinMismatchIsRefused() {
        ChangePasswordActivity activity = start(1, 3);
        type(activity, "1234");
        type(activity, "1235");

        // A mismatch stores nothing and leaves the activity open, showing the mismatch title.
        assertNull(store.getString(R.string.pref_key_password));
        assertEquals(context.getString(R.string.change_password_mismatch), title(activity));
        assertFalse(activity.isFinishing());
        // It starts over: the next two equal entries are taken.
        type(activity, "5555");
        type(activity, "5555");
        assertEquals("5555", store.getString(R.string.pref_key_password));
    }

    @Test
    public void patternDrawnTwiceIsStoredWithItsGridSize() {
        ChangePasswordActivity activity = start(2, 4);
        PatternView view = activity.findViewById(R.id.patternView);
        // A line from (0,0) to (0,3) passes (0,1) and (0,2); then down to (3,3).
        draw(view, 4, 0, 0, 0, 3, 3, 3);
        draw(view, 4, 0, 0, 0, 3, 3, 3);

        // The expected pattern holds all seven cells, including those the drag passed over without
        // touching them.
        String expected = PatternCodec.encode(Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1),
                PatternView.Cell.of(0, 2), PatternView.Cell.of(0, 3), PatternView.Cell.of(1, 3),
                PatternView.Cell.of(2, 3), PatternView.Cell.of(3, 3)));
        assertEquals(expected, store.getString(R.string.pref_key_pattern));
        // The grid size is stored as the string "4", next to the encoded pattern.
        assertEquals("4", store.getString(R.string.pref_key_pattern_size));
        assertEquals(2, store.getLockType());
    }

    @Test
    public void shortPatternIsRefused() {
        ChangePasswordActivity activity = start(2, 3);
        PatternView view = activity.findViewById(R.id.patternView);
        // Three cells along the diagonal are refused after a single drag, with no stored pattern.
        draw(view, 3, 0, 0, 1, 1, 2, 2);

        assertEquals(context.getString(R.string.change_password_pattern_too_short), title(activity));
        assertNull(store.getString(R.string.pref_key_pattern));
    }
}
