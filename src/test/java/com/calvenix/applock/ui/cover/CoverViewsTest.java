/*
 * Tests exercise the two decoy covers, a force-close notice and a fingerprint prompt, both alone
 * and on the real lock screen. The first two tests build each cover view directly and check that a
 * tap does the decoy action, while only a long press calls the listener. The third uses
 * LockTestSupport helpers to install and lock an app, picks each cover on the Settings page and
 * starts LockService for that app. It finds the lock as the last window added, checks that the
 * cover fills it and absorbs a keypad touch, and checks that after a long press typing the
 * password removes the window.
 */
package com.calvenix.applock.ui.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static app.fragments.LockTestSupport.*;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.lock.PasswordTextView;
import com.calvenix.applock.ui.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoverViewsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void forceCloseCoverGoesHomeOnTapAndCompletesOnLongPress() {
        // A one-element array, so the lambda can write a result the test reads afterwards.
        final boolean[] completed = {false};
        CoverForceCloseView cover = new CoverForceCloseView(context);
        cover.setMessage("Mail", true);
        cover.setListener(() -> completed[0] = true);
        assertEquals(context.getString(R.string.cover_app_stopped, "Mail"),
                ((TextView) cover.findViewById(R.id.cover_message)).getText().toString());

        // A tap starts a home intent and leaves the listener uncalled.
        cover.findViewById(R.id.cover_ok).performClick();
        Intent home = shadowOf(context).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(completed[0]);

        cover.findViewById(R.id.cover_ok).performLongClick();
        assertTrue(completed[0]);
    }

    @Test
    public void fingerprintCoverCompletesOnlyOnLongPress() {
        final boolean[] completed = {false};
        CoverFingerprintView cover = new CoverFingerprintView(context);
        cover.setListener(() -> completed[0] = true);

        // A tap only shows the not-recognized hint.
        cover.findViewById(R.id.cover_fingerprint).performClick();
        assertFalse(completed[0]);
        assertEquals(context.getString(R.string.cover_fingerprint_not_recognized),
                ((TextView) cover.findViewById(R.id.cover_hint)).getText().toString());

        cover.findViewById(R.id.cover_fingerprint).performLongClick();
        assertTrue(completed[0]);
    }

    /** Each cover, chosen on the Settings page, fills the lock and keeps touches from its keypad. */
    @Test
    public void coverChosenInSettingsFillsTheLockUntilLongPressed() {
        installApp("com.example.alpha", "Alpha");
        grantOverlay();
        monitorNotRunning();
        setUp("1234", "com.example.alpha");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        shadowOf(Looper.getMainLooper()).idle();
        Preference row = ((PreferenceFragmentCompat) main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.navigation_settings))).findPreference(context.getString(R.string.pref_key_cover_type));
        // Long-press handles indexed by choice minus one: cover_ok for list position 1 and
        // cover_fingerprint for position 2.
        int[] handles = {R.id.cover_ok, R.id.cover_fingerprint};
        for (int choice = 1; choice <= 2; choice++) {
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
            shadowOf(Looper.getMainLooper()).idle();
            // The row summary must match the cover name at the clicked list position.
            assertEquals(context.getResources().getStringArray(R.array.pref_names_cover)[choice], row.getSummary().toString());

            // A new LockService is built for each choice, so the lock shown uses the cover just
            // picked.
            Robolectric.buildService(LockService.class, LockService.createLockIntent(context, "com.example.alpha")).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
            // The newest window is the lock just shown.
            View root = windows.get(windows.size() - 1);
            View cover = ((ViewGroup) root.findViewById(R.id.lock_cover_layout)).getChildAt(0);
            // Matching width and height show the cover fills the lock window.
            assertEquals(root.getWidth(), cover.getWidth());
            assertEquals(root.getHeight(), cover.getHeight());

            int[] at = new int[2];
            key(root, "1").getLocationInWindow(at);
            long t = SystemClock.uptimeMillis();
            // The tap is aimed 5 px inside key 1 and sent to the window's root, so the cover lying
            // over the keypad receives it first.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
            // The empty password field shows the tap never reached the keypad.
            assertEquals("", ((PasswordTextView) root.findViewById(R.id.passwordTextView)).getText());

            cover.findViewById(handles[choice - 1]).performLongClick();
            type(root, "1234");
            // The long press removes the cover, so the typed password reaches the keypad and
            // unlocks, taking the window off the window manager.
            assertFalse(((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(root));
        }
    }
}
