/*
 * The positive button's handler is replaced once the dialog is shown, so a wrong code no longer
 * dismisses the dialog as AlertDialog's default handler would. The recovery code is spent only
 * after checkCode succeeds. checkCode takes everything it needs as parameters and reads no state
 * of the listener.
 */
package com.calvenix.applock.lock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.ChangePasswordActivity;

import app.lock.LockSettings;
import app.prefs.PreferenceStore;

/**
 * Checks the reset code typed in the forgot-password dialog. The code mailed last
 * (pref_key_recovery_code) counts, or storedKey when none is stored. A match spends the code, lifts
 * the lock and opens ChangePasswordActivity for a new PIN or pattern; anything else keeps the dialog
 * open and shakes the field.
 */
public class ForgotPasswordShowListener implements DialogInterface.OnShowListener {

    private final LockService service;
    private final AlertDialog dialog;
    private final EditText codeField;
    private final String storedKey;
    private final PreferenceStore preferences;
    private final Context context;

    public ForgotPasswordShowListener(LockService service, AlertDialog dialog, EditText codeField, String storedKey,
                                      PreferenceStore preferences, Context context) {
        this.service = service;
        this.dialog = dialog;
        this.codeField = codeField;
        this.storedKey = storedKey;
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton only returns the button after the dialog is shown, which is why the handler is
        // installed in onShow.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = preferences.getString(R.string.pref_key_recovery_code);
                // Only null falls back to storedKey. A stored empty string is kept, and checkCode
                // then rejects every entry.
                if (key == null) {
                    key = storedKey;
                }
                if (!checkCode(service, dialog, codeField, key, context)) {
                    return;
                }
                // Clearing the code after a match makes it work only once.
                // pref_key_is_create_new_reset_code is then set to true. Each put is applied
                // separately.
                preferences.put(R.string.pref_key_recovery_code, (String) null).apply();
                preferences.put(R.string.pref_key_is_create_new_reset_code, true).apply();
            }
        });
    }

    /**
     * A non-empty key equal to the typed code closes the dialog, lifts the lock of the locked app and
     * opens ChangePasswordActivity; otherwise the field shakes and false is returned.
     */
    static boolean checkCode(LockService service, AlertDialog dialog, EditText codeField, String key, Context context) {
        // The typed text is trimmed but the key is not, and the comparison is case-sensitive. An
        // empty key fails every time, so nothing unlocks when no code exists.
        if (TextUtils.isEmpty(key) || !key.equals(codeField.getText().toString().trim())) {
            service.shakeText(context, codeField, 2, 0);
            Toast.makeText(context, R.string.forgot_password_wrong_code, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The dialog is closed first, then the lock for service.lockedPackage is lifted, and only
        // then is the change screen opened.
        dialog.dismiss();
        LockService.hideLock(context, service.lockedPackage);
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        // The current LockSettings go along as EXTRA_OPTIONS for ChangePasswordActivity.
        intent.putExtra(LockService.EXTRA_OPTIONS, new LockSettings(context));
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be a service rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
