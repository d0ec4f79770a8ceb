/*
 * Lets the user hide the app's launcher icon, but only after at least one of three other ways in
 * has been tried: the dialer, the browser or the home screen. onCreate binds the views, loads the
 * stored hide state into the switch and attaches the listener that sends every switch change to
 * applyHideIconState. applyHideIconState stores the choice and applies it through PreferenceStore.
 * onResume reloads the three tried flags from preferences and redraws their status rows. Every
 * button click arrives in onClick, and the dialer code is edited in a dialog that saves straight
 * to preferences.
 */
package com.calvenix.applock.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvenix.applock.R;
import com.google.android.material.snackbar.Snackbar;

import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

public class HideIconActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and used wherever a Context or an Activity is needed,
     * including the casts in createDialerCodeDialog, showIme and the permission callback.
     */
    Context hostContext;


    private Toolbar toolbar;
    private FrameLayout stateLayout;
    private TextView stateText;
    private SwitchCompat stateSwitch;

    private LinearLayout rootLayout;
    private LinearLayout noticeLayout;
    private PreferenceStore prefs;
    private EditText dialerCodeEdit;
    private ImageButton editDialerButton;
    private Button tryDialerButton;
    private ImageView dialerTriedIcon;
    private TextView dialerTriedText;
    private Button tryWebButton;
    private ImageView browserTriedIcon;
    private TextView browserTriedText;
    private Button tryWidgetButton;
    private ImageView widgetTriedIcon;
    private TextView widgetTriedText;
    /**
     * Fetched once in onCreate; showIme uses it to raise the soft keyboard.
     */
    InputMethodManager inputMethodManager;
    /**
     * Tried flags for the three entrances, loaded from preferences in every onResume; any one
     * being true is enough for applyHideIconState to allow hiding.
     */
    private boolean dialTried;
    private boolean browserTried;
    private boolean widgetTried;


    /**
     * Called from the switch listener with the switch's new state. Hiding writes true and commits
     * before applying the icon state, and showing does the same with false; the label always
     * follows the final value of isHide.
     */
    private void applyHideIconState(boolean isHide) {

        if (isHide) {
            if (dialTried || browserTried|| widgetTried) {
                prefs.putValue(R.string.pref_key_hide_launcher_icon_status, true);
                prefs.commit();
                PreferenceStore.applyLauncherIconState(hostContext, true);
            } else {
                // No alternative entrance tried yet: refuse and point at the notice
                stateSwitch.setChecked(false);
                // The setChecked(false) above changes the switch, so the listener has already
                // re-entered this method with false, stored false and applied it; clearing isHide
                // keeps the label in step.
                isHide = false;
                noticeLayout.setVisibility(View.VISIBLE);
                // Starts the shake at 2 dp from step 0.
                shakeLayout(hostContext, noticeLayout, 2, 0);
            }

        } else {
            prefs.putValue(R.string.pref_key_hide_launcher_icon_status, false);
            prefs.commit();
            PreferenceStore.applyLauncherIconState(hostContext, false);
        }
        updateStateText(isHide);
    }

    /**
     * Fills the code field with the stored code, or the default resource when none is stored; it
     * also runs when the edit dialog closes, so the field shows what was saved.
     */
    private void loadDialerCode() {
        String code = this.prefs.getString(R.string.pref_key_dial_launch_number, R.string.pref_def_dial_launch_number);
        this.dialerCodeEdit.setText(code);
    }
    private void ensureDialerPermission(){
    }


    /**
     * Gives each row a check icon with the already-tried text, or a warning icon with the
     * never-tried text, from the flags onResume just read.
     */
    private void refreshTryStatus() {
        if (dialTried) {
            dialerTriedIcon.setImageResource(R.drawable.ic_checked);
            dialerTriedText.setText(R.string.already_tried);
        } else {
            dialerTriedIcon.setImageResource(R.drawable.ic_warning);
            dialerTriedText.setText(R.string.never_tried);
        }
        if (browserTried) {
            browserTriedIcon.setImageResource(R.drawable.ic_checked);
            browserTriedText.setText(R.string.already_tried);
        } else {
            browserTriedIcon.setImageResource(R.drawable.ic_warning);
            browserTriedText.setText(R.string.never_tried);
        }
        if (widgetTried) {
            widgetTriedIcon.setImageResource(R.drawable.ic_checked);
            widgetTriedText.setText(R.string.already_tried);
        } else {
            widgetTriedIcon.setImageResource(R.drawable.ic_warning);
            widgetTriedText.setText(R.string.never_tried);
        }


    }

    /**
     * Enabled means the icon is hidden.
     */
    private void updateStateText(boolean isHide) {
        int textRes = isHide ? R.string.enabled : R.string.disabled;
        this.stateText.setText(textRes);
    }

    /**
     * Builds the dialog but does not show it; the caller shows it. The field starts with the
     * stored code fully selected, so typing replaces it.
     */
    public Dialog createDialerCodeDialog(final Context hostContext) {
        String code = this.prefs.getString(R.string.pref_key_dial_launch_number, R.string.pref_def_dial_launch_number);
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        LayoutInflater inflater = ((Activity) hostContext).getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_create_rename, null);
        builder.setView(convertView);
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        title.setText(R.string.pref_tit_dialog_dial_launch);
        final EditText input = (EditText) convertView.findViewById(R.id.edt_name);
        // showIme only queues the keyboard request for 300 ms later, by which time onClick has
        // shown the dialog.
        showIme(input);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are trimmed, and an empty entry is stored as it is.
                String newCode = input.getText().toString().trim();
                prefs.putValue(R.string.pref_key_dial_launch_number, newCode);
                prefs.commit();
            }
        });
        // Cancel changes nothing, but the dismiss listener below still runs.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The text must be set before setSelection, whose end index comes from the same code
        // string.
        input.setText(code);
        //Select the whole code
        input.setSelection(0, code.length());
        // Runs after OK, Cancel or an outside tap, so the activity's field is refreshed from
        // preferences each time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                loadDialerCode();
            }
        });
        return dialog;
    }

    /**
     * times is in dp and is converted with AppUtils.dpToPx on each step; context is kept only for
     * that conversion.
     */
    public void shakeLayout(final Context context, final LinearLayout layout, final float times, final int action) {
        // Each step animates translationX to `times` dp over 50 ms, then calls itself with action
        // + 1. From a start of (2, 0) the offsets run 2, -2, 2, -2, 2, -2 for actions 0 to 5. The
        // end of action 5 passes 0, action 6 animates back to 0, and action 7 stops the chain.
        if (action == 7) {
            layout.clearAnimation();
        } else {
            AnimatorSet set = new AnimatorSet();
            // With a single value the animator starts from the layout's current translationX, so
            // each step moves on from where the previous one ended.
            set.playTogether(ObjectAnimator.ofFloat(layout, "translationX", AppUtils.dpToPx(times, context)));
            set.setDuration(50);
            set.addListener(new Animator.AnimatorListener() {

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    float count = 0.0f;
                    if (action != 5) {
                        count = -times;
                    }
                    HideIconActivity.this.shakeLayout(context, layout, count, action + 1);
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationStart(Animator animation) {
                }
            });
            set.start();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * All click listeners set in onCreate point here, and views are told apart by id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_dialer_code:
                createDialerCodeDialog(hostContext).show();
                return;
            case R.id.btn_try_dialer:
                // Uses the stored code rather than whatever the field shows.
                String code = this.prefs.getString(R.string.pref_key_dial_launch_number, R.string.pref_def_dial_launch_number);
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // Uri.encode keeps letters, digits and marks such as * but escapes the rest,
                    // so a code like *#12 becomes tel:*%2312 and the # reaches the dialer as part
                    // of the number.
                    intent.setData(Uri.parse("tel:" + Uri.encode(code)));
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    // Any failure to start the dialer, such as no app handling ACTION_DIAL, is
                    // only logged.
                    e.printStackTrace();

                    return;
                }
            case R.id.btn_try_web:
                // The address comes from a string resource and is opened with ACTION_VIEW;
                // failures are only logged, as in the dialer case.
                String webAddress = this.hostContext.getResources().getString(R.string.hide_icon_message_from_browser_web_address);
                try {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(webAddress));
                    startActivity(webIntent);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();


                    return;
                }
            case R.id.btn_try_widget:
                // Leaves the app for the home screen; NEW_TASK lets the launcher start in its own
                // task.
                Intent runHome = new Intent(Intent.ACTION_MAIN);
                runHome.addCategory(Intent.CATEGORY_HOME);
                runHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(runHome);
                return;
            case R.id.layout_state:
                boolean isHide;
                // Tapping the row flips the switch, and the change fires the switch listener,
                // which does the real work in applyHideIconState.
                if (stateSwitch.isChecked()) {
                    isHide = false;
                } else {
                    isHide = true;
                }
                stateSwitch.setChecked(isHide);
                return;
            default:
                return;
        }
    }

    /**
     * Preferences must exist before the switch is set. The listener is attached after the first
     * setChecked, so loading the stored state does not call applyHideIconState.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_icon);
        hostContext = this;
        this.prefs = new PreferenceStore(this);
        inputMethodManager = (InputMethodManager) hostContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.locker_head_text_color));
        this.toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        // If installing the toolbar as the action bar fails, the error is ignored and the screen
        // still loads.
        try {
            setSupportActionBar(this.toolbar);
        } catch (Throwable th) {

        }
        this.rootLayout = (LinearLayout) findViewById(R.id.root_view);
        this.stateLayout = (FrameLayout) findViewById(R.id.layout_state);
        this.stateLayout.setOnClickListener(this);
        this.stateText = (TextView) findViewById(R.id.txtState);
        this.stateSwitch = (SwitchCompat) findViewById(R.id.switch_state);
        boolean isHide = this.prefs.getBoolean(R.string.pref_key_hide_launcher_icon_status, R.bool.pref_def_hide_launcher_icon_status);
        this.stateSwitch.setChecked(isHide);
        updateStateText(isHide);
        this.stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyHideIconState(isChecked);
            }
        });
        this.noticeLayout = (LinearLayout) findViewById(R.id.layout_notice);
        TextView noticeText = (TextView) findViewById(R.id.txt_notice);
        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        // The notice's arrow and text are optional in the layout, and each is changed only if
        // present.
        if (arrow != null) {
            arrow.setVisibility(View.GONE);
        }
        if (noticeText != null) {
            noticeText.setText(R.string.hide_icon_try_at_least_one_entrance);
        }
        //Dialer layout
        this.dialerCodeEdit = (EditText) findViewById(R.id.edt_dialer_code);
        this.editDialerButton = (ImageButton) findViewById(R.id.btn_edit_dialer_code);
        this.tryDialerButton = (Button) findViewById(R.id.btn_try_dialer);
        this.dialerTriedIcon = (ImageView) findViewById(R.id.img_dialer_had_tried);
        this.dialerTriedText = (TextView) findViewById(R.id.txt_dialer_had_tried);
        this.editDialerButton.setOnClickListener(this);
        this.tryDialerButton.setOnClickListener(this);
        //Widget layout
        this.tryWidgetButton = (Button) findViewById(R.id.btn_try_widget);
        this.tryWidgetButton.setOnClickListener(this);
        this.widgetTriedIcon = (ImageView) findViewById(R.id.img_widget_had_tried);
        this.widgetTriedText = (TextView) findViewById(R.id.txt_widget_had_tried);
        this.tryWebButton = (Button) findViewById(R.id.btn_try_web);
        this.tryWebButton.setOnClickListener(this);
        this.browserTriedIcon = (ImageView) findViewById(R.id.img_browser_had_tried);
        this.browserTriedText = (TextView) findViewById(R.id.txt_browser_had_tried);
        // Shows the stored code once the views are bound.
        loadDialerCode();
        ensureDialerPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tried flags are read on every return, so an entrance tried meanwhile counts.
        // refreshTryStatus shows them, and applyHideIconState checks them when hiding is requested.
        this.dialTried = this.prefs.getBoolean(R.string.pref_key_dial_launch_had_tried, R.bool.pref_def_dial_launch_had_tried);
        this.browserTried = this.prefs.getBoolean(R.string.pref_key_browser_launch_had_tried, R.bool.pref_def_browser_launch_had_tried);
        this.widgetTried = this.prefs.getBoolean(R.string.pref_key_widget_had_tried, R.bool.pref_def_widget_launch_had_tried);
        refreshTryStatus();
    }

    /**
     * The toolbar's back icon arrives as android.R.id.home and closes the screen; the call is
     * still passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 500 is handled here; the settings screen below is also started with
        // 500.
        if (requestCode != 500) {
            return;
        }
        // Check if the only required permission has been granted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted, nothing to do
        } else {
            // Permission request was denied.
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) hostContext, Manifest.permission.READ_PHONE_STATE)) {
                // When no rationale should be shown after a denial, the system will not ask again,
                // so the Snackbar offers the app's details page in system settings instead.
                Snackbar.make(rootLayout, R.string.app_permission_denied, Snackbar.LENGTH_INDEFINITE).setAction(R.string.nav_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(myAppSettings, 500);
                    }
                }).show();
            } else {
                // Permission request was denied in the past, request again later.
                Snackbar.make(rootLayout, R.string.launch_from_dialer_need_phone_permission, Snackbar.LENGTH_INDEFINITE).setAction(R.string.okay, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ensureDialerPermission();
                    }
                }).show();
            }
        }
    }

    /**
     * Waits 300 ms on a Handler for the calling thread, then on the UI thread asks the input
     * method manager to show the keyboard for view; a null view is skipped. The Handler needs a
     * Looper, so this must be called from a thread that has one, such as the UI thread.
     */
    public void showIme(final View view) {
        final Handler handler =new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((Activity) hostContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(hostContext != null){

                            if(view != null) {
                                inputMethodManager.showSoftInput(view, 0);
                            }

                        }
                    }
                });
            }
        },300);
    }

}
