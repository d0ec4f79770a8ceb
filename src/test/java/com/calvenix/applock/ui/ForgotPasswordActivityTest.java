/*
 * Checks the recovery email form: invalid text puts an error on the field and stores nothing,
 * while a valid address is stored, clears the saved recovery code, sets the flag that asks for a
 * new reset code, and closes the activity.
 */
package com.calvenix.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calvenix.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Test
    public void validEmailIsStoredAndVoidsTheOldCode() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        // Seeds an old recovery code and sets the new-code flag to false, so the test can see both
        // change.
        store.put(R.string.pref_key_recovery_code, "123456").put(R.string.pref_key_is_create_new_reset_code, false).apply();
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.et_recovery_email);

        email.setText("not an address");
        activity.findViewById(R.id.btn_save_email).performClick();
        // Invalid input puts an error on the field, and the activity stays open with no email
        // stored.
        assertNotNull(email.getError());
        assertNull(store.getString(R.string.pref_key_authetication_email));
        assertFalse(activity.isFinishing());

        email.setText("me@example.com");
        activity.findViewById(R.id.btn_save_email).performClick();
        assertEquals("me@example.com", store.getString(R.string.pref_key_authetication_email));
        // Saving an email clears the old code and sets the flag, so a new reset code has to be
        // made.
        assertNull(store.getString(R.string.pref_key_recovery_code));
        assertTrue(store.getBoolean(R.string.pref_key_is_create_new_reset_code, R.bool.pref_def_is_create_new_reset_code));
        assertTrue(activity.isFinishing());
    }
}
