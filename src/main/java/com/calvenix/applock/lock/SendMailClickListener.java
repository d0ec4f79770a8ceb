/*
 * Handles a tap on the send-code button. It does nothing when no address is known. Otherwise it
 * makes or reuses a six-digit code kept under pref_key_recovery_code and mails it with MailSender;
 * on success it reveals layoutStep2 and relabels the button to resend. Both the isKeyResetCreate
 * field and the stored pref_key_is_create_new_reset_code are cleared as soon as a code is made, so
 * any later tap in the same dialog resends that same code.
 */
package com.calvenix.applock.lock;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvenix.applock.R;

import java.security.SecureRandom;

import app.prefs.PreferenceStore;
import mail.MailSender;

/**
 * The "send code" button of the lock screen's forgot-password dialog: mails the reset code to the
 * recovery e-mail and shows the code field (layoutStep2). A new code is made when
 * pref_key_is_create_new_reset_code asks for one (or none is stored); otherwise the stored one is
 * sent again.
 */
public class SendMailClickListener implements View.OnClickListener {

    private final LockService service;
    private final Context context;
    private final Button sendButton;
    /**
     * Not final because it is cleared after the first code is made, so later taps reuse that code
     * instead of replacing it.
     */
    private boolean isKeyResetCreate;
    private final PreferenceStore preferences;
    private final LinearLayout layoutStep2;
    private final String email;

    public SendMailClickListener(LockService service, Context context, Button sendButton, boolean isKeyResetCreate,
                                 PreferenceStore preferences, LinearLayout layoutStep2, String email) {
        this.service = service;
        this.context = context;
        this.sendButton = sendButton;
        this.isKeyResetCreate = isKeyResetCreate;
        this.preferences = preferences;
        this.layoutStep2 = layoutStep2;
        this.email = email;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        String code = preferences.getString(R.string.pref_key_recovery_code);
        if (isKeyResetCreate || TextUtils.isEmpty(code)) {
            // nextInt(900000) returns 0..899999, so the code always lies in 100000..999999 and
            // always has six digits; for example, a draw of 42 gives "100042".
            code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            preferences.put(R.string.pref_key_recovery_code, code).apply();
            // Both flags are cleared together, so neither a second tap here nor a later dialog
            // voids the code that was just mailed.
            preferences.put(R.string.pref_key_is_create_new_reset_code, false).apply();
            isKeyResetCreate = false;
        }
        boolean sent = MailSender.send(context, email, context.getString(R.string.mail_reset_code_subject,
                context.getString(R.string.application_name)), context.getString(R.string.mail_reset_code_body, code));
        if (sent) {
            layoutStep2.setVisibility(View.VISIBLE);
            sendButton.setText(R.string.forgot_password_resend_code);
        }
        // The toast shows on failure too. In that case the stored code stays as it is and step 2
        // is not revealed, so the user can tap again.
        Toast.makeText(context, sent ? context.getString(R.string.forgot_password_code_sent, email)
                : context.getString(R.string.forgot_password_send_failed), Toast.LENGTH_SHORT).show();
    }
}
