/*
 * Robolectric tests cover the intruder settings screen. open builds IntruderSettingActivity, idles
 * the main looper and takes the IntruderSettingsFragment placed in android.R.id.content. The first
 * test changes the selfie switch and the attempt count on the preferences and reads them back
 * through CaptureSettings. The second drives the receiver-email dialog from invalid input through
 * to a saved address.
 */
package com.calvenix.intruder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import org.robolectric.RuntimeEnvironment;

import app.intruder.capture.CaptureSettings;

import com.calvenix.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import intruder2.IntruderSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class IntruderSettingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private IntruderSettingsFragment open() {
        IntruderSettingActivity activity = Robolectric.setupActivity(IntruderSettingActivity.class);
        // Idling lets the pending fragment transaction run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (IntruderSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void selfieAndAttemptCountAreShownAndReachCaptureSettings() {
        IntruderSettingsFragment fragment = open();
        SwitchPreferenceCompat selfie = fragment.findPreference(context.getString(R.string.pref_key_intruder_selfie_status));
        ListPreference attempts = fragment.findPreference(context.getString(R.string.pref_intruder_incorrect_code_entries));

        // Starting from the stored default, one click must leave the switch enabled for the
        // assertion below to hold.
        selfie.performClick();
        // ListPreference stores the string "3", and CaptureSettings must read it back as the int
        // 3.
        attempts.setValue("3");

        CaptureSettings settings = new CaptureSettings(context);
        assertTrue(settings.enabled);
        assertEquals(3, settings.failAttempts);
        // The visible entry label for "3" is looked up through findIndexOfValue. The title must
        // read as the base title followed by that label in brackets.
        String entry = attempts.getEntries()[attempts.findIndexOfValue("3")].toString();
        assertEquals(context.getString(R.string.intruder_incorrect_entries) + " (" + entry + ")",
                attempts.getTitle().toString());
    }

    @Test
    public void receiverEmailIsSavedOnlyWhenValid() {
        IntruderSettingsFragment fragment = open();
        Preference email = fragment.findPreference(context.getString(R.string.pref_key_email_intruder));

        email.performClick();
        // The newest dialog is the one the email preference just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edt_name);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        edit.setText("not an address");
        // The OK button follows the text as it changes: disabled for a string that is not an
        // address, enabled for a valid one.
        assertFalse(ok.isEnabled());
        edit.setText("owner@example.com");
        assertTrue(ok.isEnabled());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After OK, the preference summary shows the saved address.
        assertEquals("owner@example.com", email.getSummary().toString());
    }
}
