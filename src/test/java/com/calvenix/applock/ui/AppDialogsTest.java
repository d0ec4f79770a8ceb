/*
 * Switches the stored lock from a pattern to a PIN through the change-lock dialog. Choosing PIN
 * starts ChangePasswordActivity for a result, with a LockSettings extra. The test then runs that
 * activity with the same intent and types a new PIN twice to check what gets stored.
 */
package com.calvenix.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.lock.LockSettings;
import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {

    @Test
    public void changeLockDialogSwitchesFromPatternToPin() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        // Starts from lock type 2 with a stored pattern, so the dialog begins on the pattern side.
        store.put(R.string.pref_key_lock_type, 2).put(R.string.pref_key_pattern, "0124").apply();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Dialog dialog = AppDialogs.createChangeLockDialog(host);
        dialog.show();
        dialog.findViewById(R.id.layout_pin).performClick();

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(500, started.requestCode);
        // The started intent asks for lock type 1 (PIN) through the serializable LockSettings
        // extra.
        assertEquals(1, ((LockSettings) started.intent.getSerializableExtra(LockService.EXTRA_OPTIONS)).lockType);

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, started.intent).setup().get();
        // The PIN goes in twice, once to enter it and once to confirm it.
        for (int i = 0; i < 2; i++) {
            // Clicking keys b4, b3, b2 and b1 enters the PIN "4321".
            for (int key : new int[]{R.id.container_b4, R.id.container_b3, R.id.container_b2, R.id.container_b1}) {
                change.findViewById(key).performClick();
                // Idles after each key so that work the activity posts runs before the next click.
                ShadowLooper.idleMainLooper();
            }
        }
        // The type changes only after the second matching entry.
        assertEquals(1, store.getLockType());
        assertEquals("4321", store.getString(R.string.pref_key_password));
    }
}
