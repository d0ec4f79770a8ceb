/*
 * Prefills the field with the stored address. On save, it checks the trimmed text against
 * Android's e-mail pattern before anything is written.
 */
package com.calvenix.applock.ui;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.calvenix.applock.R;

import app.prefs.PreferenceStore;

/**
 * Sets the recovery e-mail (pref_key_authetication_email) that the lock screen's "forgot
 * password" sends a reset code to. A new address voids the old code (pref_key_recovery_code): the
 * next "send code" creates a fresh one (pref_key_is_create_new_reset_code).
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        final PreferenceStore store = new PreferenceStore(this);
        final EditText emailField = findViewById(R.id.et_recovery_email);
        String email = store.getString(R.string.pref_key_authetication_email);
        // With no address stored, the field keeps its layout default.
        if (email != null) {
            emailField.setText(email);
        }
        Button saveButton = findViewById(R.id.btn_save_email);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newEmail = emailField.getText().toString().trim();
                // An invalid entry only marks the field with an error; nothing is stored and the
                // screen stays open.
                if (!Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
                    emailField.setError(getString(R.string.forgot_password_invalid_email));
                    return;
                }
                store.put(R.string.pref_key_authetication_email, newEmail).apply();
                // Clearing the code and raising the flag together mean SendMailClickListener makes
                // a new code on its next tap, so a code mailed to the old address stops working.
                // The (String) cast picks the String overload of put for the null value.
                store.put(R.string.pref_key_recovery_code, (String) null).apply();
                store.put(R.string.pref_key_is_create_new_reset_code, true).apply();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
