/*
 * Attaches the code check to the positive button of the super-forgot dialog once the dialog is on
 * screen, and hands each tap to ForgotPasswordShowListener.checkCode with the stored key.
 */
package com.calvenix.applock.lock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Checks the code typed in the super-forgot dialog, which shows the device's Android ID. Only the
 * stored code (storedKey) passes: no key is made here, and with none stored nothing passes. A match
 * acts as in ForgotPasswordShowListener.
 */
public class SuperForgotShowListener implements DialogInterface.OnShowListener {

    private final LockService service;
    private final AlertDialog dialog;
    private final EditText codeField;
    private final String storedKey;
    private final Context context;

    public SuperForgotShowListener(LockService service, AlertDialog dialog, EditText codeField, String storedKey,
                                   Context context) {
        this.service = service;
        this.dialog = dialog;
        this.codeField = codeField;
        this.storedKey = storedKey;
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button exists only after the dialog is shown. Setting its View listener replaces the
        // dialog's own handling, so a tap does not close the dialog by itself; whether it closes
        // is left to checkCode.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordShowListener.checkCode(service, dialog, codeField, storedKey, context);
            }
        });
    }
}
