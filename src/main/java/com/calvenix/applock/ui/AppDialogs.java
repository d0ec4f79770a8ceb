/*
 * Builds the app's AlertDialogs from inflated layouts: a device info dialog, the advanced
 * protection and device admin prompts, a device admin notice, a lock type picker and a rate
 * prompt. Each factory inflates its layout, fills the title and text views, wires the buttons,
 * requests a window with no title and returns the dialog unshown, so the caller decides when to
 * call show(). Button presses are reported through DialogCallback, except in the lock type picker,
 * which starts ChangePasswordActivity itself. Several prompts reuse one simple text layout, whose
 * tv_title and tv_android_id views carry the heading and the message.
 */
package com.calvenix.applock.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;

import app.lock.LockSettings;

import app.prefs.AppUtils;

/**
 * Only static factories live here; because the class is abstract, it cannot be instantiated
 * directly.
 */
public abstract class AppDialogs {
    /**
     * Receives the button presses of the callback-based dialogs; it is package-private, so only
     * classes in this package, such as RateManager, can implement it.
     */
    interface DialogCallback {
        void onPositive();
        void onNegative();
    }

    /**
     * Shows the device manufacturer and model from Build, with a single OK button; tapping outside
     * also closes it.
     */
    public static Dialog createDebugDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null listener only creates the button here; its real click handler is attached in the
        // show listener below.
        builder.setPositiveButton(android.R.string.ok, null);
        View v = inflater.inflate(R.layout.dialog_debug, null);
        builder.setView(v);
        final TextView txtManufacturer = v.findViewById(R.id.txtManufacture);
        txtManufacturer.setText(Build.MANUFACTURER);
        final TextView txtModel = v.findViewById(R.id.txtDevieName);
        txtModel.setText(Build.MODEL);
        AlertDialog dialog = builder.create();
        // Called before the dialog is shown, because window features must be requested before its
        // content is set up.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface d) {
                // The button exists only once the dialog is shown, so it is looked up here rather
                // than after create().
                final Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Explains advanced protection with OK and Cancel buttons; isEnable picks the title, using the
     * recommendation heading when true and the plain setting title when false. The callback may be
     * null, in which case the buttons only close the dialog.
     */
    public static Dialog createAdvancedProtectionDialog(Context context, final DialogCallback callback, final boolean isEnable){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.dialog_simple_text_view_uninstalled_lollipop, null);
        builder.setView(v);
        TextView title = v.findViewById(R.id.tv_title);
        title.setText(context.getResources().getString(isEnable ? R.string.recommend_advanced_protection : R.string.pref_title_advanced_protection));

        final TextView des = v.findViewById(R.id.tv_android_id);
        des.setText(R.string.dialog_advanced_protection_des);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               if(callback != null){
                   callback.onPositive();
               }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                if(callback != null){
                    callback.onNegative();
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface di) { }});
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Taps outside do not close it, but the back key still can, and then neither callback
        // runs.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Lets the user pick PIN or pattern, then opens ChangePasswordActivity with request code 500,
     * so the result comes back to the passed Activity's onActivityResult.
     */
    public static Dialog createChangeLockDialog(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater factory = context.getLayoutInflater();
        View v = factory.inflate(R.layout.dialog_lock_type, null);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lock type: 1 = PIN, 2 = pattern
                int type = 2;
                // Any other view id keeps the default of 2, so an unexpected click opens the
                // pattern setup. For example, tapping layout_pin sets type to 1.
                switch (v.getId()) {
                    case R.id.layout_pattern:
                        type = 2;
                        break;
                    case R.id.layout_pin:
                        type = 1;
                        break;
                }

                Intent intent = new Intent(context, ChangePasswordActivity.class);
                // A fresh LockSettings for this context carries the chosen type to the next screen
                // as the options extra.
                LockSettings settings = new LockSettings(context);
                settings.lockType = type;
                intent.putExtra(LockService.EXTRA_OPTIONS, settings);
                context.startActivityForResult(intent, 500);
                // The picker closes once the password screen has been launched.
                dialog.dismiss();
            }
        };
        TextView tvTitle = v.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.change_lock);
        LinearLayout layoutPin = v
                .findViewById(R.id.layout_pin);
        LinearLayout layoutPattern = v
                .findViewById(R.id.layout_pattern);
        layoutPin.setOnClickListener(onClick);
        layoutPattern.setOnClickListener(onClick);

        return dialog;

    }

    /**
     * Device admin notice whose OK and Cancel buttons are forwarded to the optional callback; it
     * can be closed only through those buttons.
     */
    public static Dialog createDeviceAdminDialog(Context context, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // These placeholder buttons are replaced by the later setPositiveButton and
        // setNegativeButton calls, whose labels and listeners are the ones used.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        View v = inflater.inflate(R.layout.dialog_simple_text_view_uninstalled_lollipop, null);
        builder.setView(v);

        TextView title = v.findViewById(R.id.tv_title);
        title.setText(R.string.notice_device_admin_tit);

        final TextView des = v.findViewById(R.id.tv_android_id);
        des.setText(R.string.notice_device_admin_desc);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback != null){
                    callback.onPositive();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                if(callback != null){
                    callback.onNegative();
                }
            }
        });
        Dialog dialog = builder.create();
        // If adjusting the window's input mode fails, the exception is logged and the dialog is
        // still returned.
        try{
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Informational notice with a single okay button; it cannot be cancelled, so that button is
     * the only way to close it.
     */
    public static Dialog createDeviceAdminInfoDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setPositiveButton(android.R.string.ok, null);
        View v = inflater.inflate(R.layout.dialog_simple_text_view_uninstalled_lollipop, null);
        builder.setView(v);

        TextView title = v.findViewById(R.id.tv_title);
        title.setText(R.string.admin_device_dialog_title);
        final TextView message = v.findViewById(R.id.tv_android_id);
        String summary = context.getResources().getString(R.string.admin_device_dialog_message);
        // Fills the message placeholder with the setting's name as it appears on this device: the
        // advanced protection title on Android 13 and later, and the device admin title before
        // that.
        summary = String.format(summary, AppUtils.isAtLeastAndroid13()
                ? context.getResources().getString(R.string.pref_title_advanced_protection)
                :
                context.getResources().getString(R.string.pref_title_device_admin));
        message.setText(summary);
        // The empty listener still closes the dialog, because AlertDialog buttons dismiss it after
        // their listener runs.
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {

            }
        });
        Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Rate prompt with an interactive rating bar; the Rate us button reports onPositive and the
     * Cancel button reports onNegative.
     */
    public static Dialog createRateDialog(Context context, final DialogCallback callback) {

        // The AppCompat builder gets the app theme through this wrapper, so the dialog is styled
        // by that theme whatever theme the passed context has.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.AppTheme);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(contextThemeWrapper);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        View v = inflater.inflate(R.layout.dialog_rate, null);
        builder.setView(v);
        TextView txtTitle = v.findViewById(R.id.tv_title);
        txtTitle.setText(R.string.rate_our_app);
        TextView txtDescription = v.findViewById(R.id.tv_android_id);
        txtDescription.setText(R.string.rate_us_to_make_the_app_better);
        AppCompatRatingBar ratingBar = v.findViewById(R.id.rating);
        // Lets the user set stars instead of only displaying them.
        ratingBar.setIsIndicator(false);

        builder.setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback is called here without a null check, so callers must pass one.
                callback.onPositive();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onNegative();
            }
        });
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
