/*
 * Tests check that theme settings written through ThemeSettingsActivity's fragment change what the
 * lock screen shows and what LockSettings reads back. The first test sets a custom lock message
 * with a %s slot and the zoom show animation. It then starts LockService for an installed, locked
 * app and reads the footer of the newest lock window, expecting the app label in that slot. The
 * second test passes a denied contacts result to the activity and expects caller info to turn off.
 */
package com.calvenix.applock.ui.themes;

import static app.fragments.LockTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import app.lock.LockSettings;
import theme.ThemeSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsActivityTest {

    @Test
    public void customLockMessageAndAnimationReachTheLockScreen() {
        installApp("com.example.alpha", "Alpha");
        grantOverlay();
        monitorNotRunning();
        setUp("1234", "com.example.alpha");
        ThemeSettingsActivity activity = Robolectric.buildActivity(ThemeSettingsActivity.class).setup().get();
        // The fragment is looked up by the fixed tag the activity uses for it.
        ThemeSettingsFragment fragment = (ThemeSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("my_preference_fragment");

        Preference message = fragment.findPreference(activity.getString(R.string.pref_key_lock_message));
        message.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup1)).check(R.id.radio1);
        ((EditText) dialog.findViewById(R.id.edt_message)).setText("Hands off %s");
        // radio1 together with the edited text selects the custom message, whose %s is later
        // filled with the locked app's label, Alpha.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListPreference show = fragment.findPreference(activity.getString(R.string.pref_key_anim_show_type));
        show.setValue(activity.getString(R.string.pref_val_anim_zoom));
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh LockSettings maps the stored zoom value to the zoom_in animator.
        assertEquals(R.animator.zoom_in, new LockSettings(activity).showAnimRes);

        Robolectric.buildService(LockService.class, LockService.createLockIntent(activity, "com.example.alpha")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView footer = windows.get(windows.size() - 1).findViewById(R.id.lock_tv_footer);
        // The footer of the newest window shows the message with the label filled in.
        assertEquals("Hands off Alpha", footer.getText().toString());
    }

    @Test
    public void callerInfoTurnsOffWhenContactsAreDeniedForGood() {
        ThemeSettingsActivity activity = Robolectric.buildActivity(ThemeSettingsActivity.class).setup().get();
        // Caller info starts on by default.
        assertTrue(new LockSettings(activity).showCallerInfo);
        // Request code 800 with a denied contacts result; the activity is expected to store
        // showCallerInfo as false.
        activity.onRequestPermissionsResult(800, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(new LockSettings(activity).showCallerInfo);
    }
}
