/*
 * Settings screen for the lock message, caller info and the show and hide animation types, backed
 * by a named private SharedPreferences file. onCreate loads the preference XML, looks up each
 * preference by its resource key and registers for preference changes, so any stored change, as
 * well as onResume, rewrites the summaries. Clicking the lock message opens a dialog that chooses
 * between the default text and a custom one. Clicking caller info requests the contacts
 * permission, and the permission result sets the switch.
 */
package theme;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.preference.PreferenceFragmentCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.calvenix.applock.R;
import com.google.android.material.snackbar.Snackbar;

import app.lock.LockSettings;
import app.prefs.PreferenceStore;

public class ThemeSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private PreferenceCategory basicCategory;

    private Preference lockMessagePref;
    private SwitchPreferenceCompat callerInfoPref;
    private ListPreference showTypePref;
    private ListPreference hideTypePref;


    /**
     * Reads and writes the lock message settings that the summaries and the hint dialog depend on.
     */
    private PreferenceStore themeSettings;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    private InputMethodManager inputMethodManager;
    private Context context = null;

    /**
     * The default text comes from LockSettings; custom text comes from the stored preference,
     * falling back to "Hi" when none is stored and to an empty string when the store returns null.
     */
    private String getLockMessage(boolean isCustomLock) {
        String lockMessage;
        LockSettings lockSettings = new LockSettings(context);
        if (!isCustomLock) {
            lockMessage = lockSettings.getDefaultLockMessage(context);
        } else {
            lockMessage = themeSettings.getString(R.string.pref_key_lock_message, "Hi");
            if (lockMessage == null) lockMessage = "";
        }
        return lockMessage;
    }

    /**
     * Exits when the fragment is not attached, because the resource lookups below need an attached
     * fragment.
     */
    private void updateSummaries() {
        if (!isAdded()) return;

        String lockMessage = getLockMessage(themeSettings.isLockMessageCustomized());
        lockMessagePref.setSummary(lockMessage);

        String showType = showTypePref.getValue();
        // The stored value must be one of the list's entry values; a value that is not found gives
        // -1, and the array read below then throws.
        int index = showTypePref.findIndexOfValue(showType);
        CharSequence[] listTypeName = getResources().getTextArray(R.array.pref_names_anim);
        // Both lists take their display names from the same array, so the result reads as the
        // title followed by the chosen name in parentheses, such as Title (Name).
        showType = getResources().getString(R.string.pref_tit_anim_type) + " (" + listTypeName[index] + ")";
        showTypePref.setSummary(showType);


        String hideType = hideTypePref.getValue();
        index = hideTypePref.findIndexOfValue(hideType);
        listTypeName = getResources().getTextArray(R.array.pref_names_anim);
        hideType = getResources().getString(R.string.pref_tit_anim_type) + " (" + listTypeName[index] + ")";
        hideTypePref.setSummary(hideType);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        PreferenceManager preferenceManager = getPreferenceManager();
        // Set before the XML is loaded so the preferences read and write this named file rather
        // than the default one.
        preferenceManager.setSharedPreferencesName("com.calvenix.applock.prefs.default");
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);

        addPreferencesFromResource(R.xml.theme_settings);

        // Kept for getLockMessage and system service lookups; it is null until this point.
        context = getActivity();


        preferences = preferenceManager.getSharedPreferences();
        preferencesEditor = preferenceManager.getSharedPreferences().edit();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        themeSettings = new PreferenceStore(getActivity());


        // Each lookup uses a key string resource, and each cast requires the XML to declare a
        // preference of that type under that key.
        basicCategory = (PreferenceCategory) this.getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_cat_basic_setting));


        lockMessagePref = this.getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_lock_message));
        lockMessagePref.setOnPreferenceClickListener(this);

        callerInfoPref = (SwitchPreferenceCompat) this.getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_show_caller_info));
        callerInfoPref.setOnPreferenceClickListener(this);

        showTypePref = (ListPreference) this.getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_anim_show_type));

        hideTypePref = (ListPreference) this.getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_anim_hide_type));


        // On API 26 and above the caller info switch is removed from the basic category, so it is
        // never shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            basicCategory.removePreference(callerInfoPref);
        }

        // Any later change to any key in this file refreshes the summaries through
        // onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Fills the summaries once the preference references above have been set.
        updateSummaries();

    }



    /**
     * The preferences are already loaded in onCreate, so this required override adds nothing.
     */
    @Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }


    /**
     * The request code is not checked, so every result is handled as the contacts request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d("Robin", "get per");

        // Only the first result is read, matching the single permission requested in
        // requestReadContactsPermission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // We can now safely use the API we requested access to
            Log.d("Robin", "get per");
            callerInfoPref.setChecked(true);

        } else {

            // Permission was denied or request was cancelled
            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {

                // The user will not be asked again: offer to open the app settings.

                Snackbar.make(getListView(), R.string.app_permission_denied,
                        Snackbar.LENGTH_LONG).setAction(R.string.action_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i;
                        try {
                            i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            startActivityForResult(i, 500);
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        } catch (Exception te) {
                            te.printStackTrace();
                        }
                    }
                }).show();
                // The switch is turned off because the permission is still missing.
                callerInfoPref.setChecked(false);
            } else {

                // A rationale may still be shown, so this action asks for the permission again.
                Snackbar.make(getListView(), "Caller info needs access to your read contacts permission for work", Snackbar.LENGTH_LONG)
                        .setAction(R.string.okay, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                requestReadContactsPermission();

                            }
                        }).show();

                Log.d("Robin", "get per false");
                callerInfoPref.setChecked(false);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are rebuilt because values may have changed while the fragment was not in the
        // foreground.
        updateSummaries();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every changed key triggers a full refresh, not only the keys whose summaries are shown.
        updateSummaries();
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the lock message and caller info preferences have this listener, and both were
        // found by key, so the key is not null here.
        String key = preference.getKey();

        String keyLockMessage = getString(R.string.pref_key_lock_message);
        String keyCallerInfo = getString(R.string.pref_key_show_caller_info);
        if (key.equals(keyLockMessage)) {
            Dialog dialog = createHintDialog(getActivity());
            dialog.show();
        }  else if (key.equals(keyCallerInfo)) {
            // When the permission is already granted the call returns true and nothing else
            // happens.
            requestReadContactsPermission();
        }
        // Returns false for both preferences, so the click is never reported as consumed.
        return false;
    }


    /**
     * The first radio button shows the default message in a disabled field; the second enables the
     * field for a custom message and shows the explanation text.
     */
    public Dialog createHintDialog(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edit_hint_message, null);
        alertDialogBuilder.setView(dialogView);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.pref_tit_hint_message);

        final RadioButton radio0 = (RadioButton) dialogView.findViewById(R.id.radio0);
        final RadioButton radio1 = (RadioButton) dialogView.findViewById(R.id.radio1);
        final TextView explainText = (TextView) dialogView.findViewById(R.id.txt_explain);
        final EditText messageEdit = (EditText) dialogView.findViewById(R.id.edt_message);
        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup1);
        // The listener is registered before the initial check below so that checking a button also
        // fills the field with the matching message.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                String message;
                switch (checkedId) {
                    case R.id.radio0: {
                        explainText.setVisibility(View.GONE);
                        messageEdit.setEnabled(false);
                        message = getLockMessage(false);
                        messageEdit.setText(message);
                        break;
                    }
                    case R.id.radio1: {
                        explainText.setVisibility(View.VISIBLE);
                        messageEdit.setEnabled(true);
                        message = getLockMessage(true);
                        if (message == null) break;
                        messageEdit.setText(message);
                        break;
                    }
                    default:
                }
            }
        });

        // Preselects the option that matches the stored customize flag.
        boolean isCustomLock = themeSettings.isLockMessageCustomized();
        if (!isCustomLock) radioGroup.check(R.id.radio0);
        else radioGroup.check(R.id.radio1);

        alertDialogBuilder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int isCheckedId = radioGroup.getCheckedRadioButtonId();
                RadioButton isCheckedRadioButton = (RadioButton) dialogView.findViewById(isCheckedId);
                Log.d("alert", isCheckedId + "");
                // Choosing the default clears only the customize flag; the stored custom message
                // stays, so reopening and picking custom shows it again.
                if (isCheckedId == R.id.radio0) {
                    themeSettings.put(R.string.pref_key_lock_message_customize, false);
                } else {
                    themeSettings.put(R.string.pref_key_lock_message_customize, true);
                    themeSettings.put(R.string.pref_key_lock_message, messageEdit.getText().toString());
                }
                themeSettings.save();
            }
        });
        // Cancel writes nothing; the dialog closes on its own.
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return alertDialogBuilder.create();
    }



    /**
     * Returns true only when the permission is already granted; otherwise it starts a request with
     * code 800 and returns false, and the outcome arrives later as a permission result.
     */
    public boolean requestReadContactsPermission() {
        int rc = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS},
                    800);
            Log.d("Robin", " requestReadContactsPermission");
            return false;
        }
        return true;
    }

}
