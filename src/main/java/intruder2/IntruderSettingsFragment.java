/*
 * Runs the intruder-detection settings screen. onActivityCreated loads the preference XML into a
 * named private SharedPreferences file, looks up the photos, email, send-email, location and
 * incorrect-entries preferences, and registers this fragment for both clicks and preference
 * changes. Titles and summaries are rebuilt by updateSummaries on resume and after every stored
 * change, including the writes made by the email dialog's OK button. The location switch is forced
 * off while permissions are requested and turned back on in onRequestPermissionsResult.
 * onActivityCreated must run before anything else, because it is what sets context, settingsStore,
 * prefs and every preference field.
 */
package intruder2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.preference.PreferenceFragmentCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

import com.calvenix.applock.R;
import com.calvenix.intruder.storage.IntruderStorage;
import com.calvenix.intruder.ui.IntruderPhotosActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class IntruderSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {


    /**
     * These fields stay null until onActivityCreated finds them by key, and updateSummaries and
     * onPreferenceClick dereference them without checks.
     */
    private Preference photosPref;
    private SwitchPreferenceCompat sendEmailPref;
    private Preference emailPref;
    private SwitchPreferenceCompat locationPref;
    private ListPreference incorrectCodePref;
    private PreferenceStore settingsStore;
    /**
     * prefs and prefsEditor both point at the named preferences file configured in
     * onActivityCreated, and the one editor is reused for every save in the email dialog.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Context context = null;
    InputMethodManager inputMethodManager;



    /**
     * Creates the photo directory first so that listing an absent directory does not fail, then
     * counts names ending in ".jpg". If listing still returns null, the length access throws, and
     * updateSummaries catches that.
     */
    private int countIntruderPhotos() {
        File photoDir = IntruderStorage.getPhotoDirectory(this.context);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }

        return photoDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The match is case-sensitive, so "a.jpg" is counted and "a.JPG" is not.
                return name.endsWith(".jpg");
            }
        }).length;
    }

    /**
     * Asks only for the location permissions that are not yet granted. If both are already held,
     * no request is made and the switch keeps the state the click gave it.
     */
    private void requestLocationPermission() {
        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        List<String> missing = new ArrayList<>();
        for (int index = 0; index < permissions.length; index++) {
            String permission = permissions[index];
            if (ContextCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        if (!missing.isEmpty()) {
            // The switch stays off while the request is pending. The result handler, matched on
            // request code 800, turns it on once either permission is granted.
            locationPref.setChecked(false);
            this.requestPermissions(missing.toArray(new String[missing.size()]), 800);
        }
    }

    private void updateSummaries() {
        // Returns early when the fragment is detached, because the resource lookups below need an
        // attached host.
        if (!this.isAdded()) {
            return;
        }

        String email = this.getReceiverEmail();
        this.emailPref.setSummary(email);
        // The summary is read back after being set, so an empty stored address forces the
        // send-email switch off. Sending then cannot stay enabled without a receiver.
        CharSequence summary = this.emailPref.getSummary();
        if (summary == null || summary.length() == 0) {
            this.sendEmailPref.setChecked(false);
        }

        String title = this.incorrectCodePref.getValue();
        // Builds the title from a parallel array of display names. If the stored value sits at
        // index 1, the title becomes the incorrect-entries label followed by the second name in
        // parentheses. The name array must line up index for index with the ListPreference's
        // values.
        int index = this.incorrectCodePref.findIndexOfValue(title);
        CharSequence[] entryNames = this.getResources().getTextArray(R.array.incorrect_password_entries_name);
        title = this.getResources().getString(R.string.intruder_incorrect_entries) + " (" + entryNames[index] + ')';
        this.incorrectCodePref.setTitle(title);

        // The photo count is wrapped so that a directory that cannot be listed leaves the previous
        // title in place instead of aborting the refresh.
        try {
            title = this.getResources().getString(R.string.intruder_photos) + " (" + this.countIntruderPhotos() + ')';
            this.photosPref.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Dispatches on the clicked key. Every path returns false, so the preference's own click
        // behaviour is not suppressed.
        String key = preference.getKey();
        String photosKey = this.getString(R.string.pref_key_intruder_photos);
        String sendEmailKey = this.getString(R.string.pref_intruder_send_to_email);
        String locationKey = this.getString(R.string.pref_intruder_location);
        Dialog dialog;
        if (key.equals(this.getString(R.string.pref_key_email_intruder))) {
            dialog = this.createEmailDialog(this.context, false);
            dialog.show();
        } else if (key.equals(photosKey)) {
            // Clears the stored fail-time record to 0 before opening the photo gallery. onResume
            // recounts the photos when the user comes back.
            PreferenceStore store = new PreferenceStore(this.context);
            store.putLong(R.string.pref_key_intruder_fail_time_record, 0L);
            store.apply();
            this.startActivityForResult(new Intent(this.getActivity(), IntruderPhotosActivity.class), 500);
        } else if (key.equals(sendEmailKey)) {
            // With a valid address on file, returning false here lets the switch keep its new
            // state.
            if (AppUtils.isValidEmail(this.getReceiverEmail())) {
                return false;
            }

            // No valid address yet: flip the switch back and ask for one
            if (this.sendEmailPref.isChecked()) {
                this.sendEmailPref.setChecked(false);
            } else {
                this.sendEmailPref.setChecked(true);
            }

            // Passing true makes a successful save turn the send-email switch on.
            dialog = this.createEmailDialog(this.context, true);

            dialog.show();
        } else if (key.equals(locationKey)) {
            this.requestLocationPermission();
        }

        return false;
    }

    /**
     * All setup happens here rather than in onCreatePreferences, which is empty, because it needs
     * the host activity as context.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = this.getActivity();
        this.settingsStore = new PreferenceStore(this.getActivity());

        PreferenceManager pref= getPreferenceManager();
        // The file name and mode are set before addPreferencesFromResource, so the inflated
        // preferences read and write that file.
        pref.setSharedPreferencesName("com.calvenix.applock.prefs.default");
        pref.setSharedPreferencesMode(Context.MODE_PRIVATE);
        this.addPreferencesFromResource(R.xml.intruder);
        this.prefs =pref.getSharedPreferences();
        this.prefsEditor = pref.getSharedPreferences().edit();
        this.prefs.registerOnSharedPreferenceChangeListener(this);
        this.inputMethodManager = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        this.photosPref = this.getPreferenceScreen().findPreference(this.getResources().getString(R.string.pref_key_intruder_photos));
        this.photosPref.setOnPreferenceClickListener(this);

        this.sendEmailPref = this.getPreferenceScreen().findPreference(this.getResources().getString(R.string.pref_intruder_send_to_email));
        this.sendEmailPref.setOnPreferenceClickListener(this);

        this.emailPref = this.getPreferenceScreen().findPreference(this.getResources().getString(R.string.pref_key_email_intruder));
        this.emailPref.setOnPreferenceClickListener(this);

        this.locationPref = this.getPreferenceScreen().findPreference(this.getResources().getString(R.string.pref_intruder_location));
        this.locationPref.setOnPreferenceClickListener(this);

        // This preference gets no click listener. Its changes reach updateSummaries through the
        // shared-preference listener instead.
        this.incorrectCodePref = this.getPreferenceScreen().findPreference(this.getResources().getString(R.string.pref_intruder_incorrect_code_entries));
        this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        this.updateSummaries();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onActivityCreated, so a destroyed fragment is no
        // longer refreshed.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 800 matches requestLocationPermission. The switch turns on if either
        // location permission is granted, and nothing here turns it off on denial.
        if (requestCode == 800) {
            Log.d("Halden", "onRequestPermissionsResult fragment ");
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; ++i) {
                    if ((permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        this.locationPref.setChecked(true);
                    }
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateSummaries();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        this.updateSummaries();
    }



    /**
     * Builds but does not show an email-entry dialog on a shared name layout whose title is
     * replaced. OK is disabled when the dialog is shown. The current address is filled in and
     * fully selected, so typing replaces it.
     */
    public Dialog createEmailDialog(Context context, boolean checkOnSave) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_create_rename, null);
        builder.setView(view);
        String email=getReceiverEmail();
        TextView title=view.findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.intruder_change_receiver_email));
        EditText emailEdit = view.findViewById(R.id.edt_name);
        // Schedules the soft keyboard for the entry field, with a delay so the dialog has time to
        // appear first.
        showKeyboardDelayed(emailEdit);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the trimmed text with a synchronous commit, which fires
                // onSharedPreferenceChanged and refreshes the email summary.
                String email = emailEdit.getText().toString().trim();
                prefsEditor.putString(getResources().getString(R.string.pref_key_email_intruder), email);
                prefsEditor.commit();
                if(checkOnSave==true)
                {
                    sendEmailPref.setChecked(true);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        // The text is set before the watcher is attached, so the pre-filled address does not
        // re-enable OK. OK becomes enabled only after an edit leaves text that passes
        // isValidEmail.
        if(email!=null) {

            emailEdit.setText(email);
            emailEdit.setSelection(0, email.length());
        }
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!AppUtils.isValidEmail(emailEdit.getText().toString()))
                {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
                else dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return dialog;
    }

    public String getReceiverEmail() {
        // Reads through settingsStore. When nothing is stored, it falls back to
        // AppUtils.getEmptyString, which updateSummaries treats as "no address".
        return settingsStore.getString(R.string.pref_key_email_intruder, AppUtils.getEmptyString(context));
    }

    /**
     * Waits 300 ms on a Handler bound to the calling thread's looper, then shows the soft keyboard
     * through the activity's UI thread. The null checks run when the delayed task fires, not when
     * it is scheduled.
     */
    public void showKeyboardDelayed(final View view) {
        Handler handler=new Handler();
        Runnable runnable=new Runnable() {
            @Override
            public void run() {

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(context==null||view==null)
                        {return;}
                        inputMethodManager.showSoftInput(view, 0);
                    }
                });


            }
        };

        handler.postDelayed(runnable,300);


    }


}
