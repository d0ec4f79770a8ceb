/*
 * Reads the intruder selfie settings once, when constructed, through PreferenceStore, and uses the
 * resource defaults when a key is unset.
 */
package app.intruder.capture;

import android.content.Context;

import app.prefs.PreferenceStore;

import com.calvenix.applock.R;

/**
 * The intruder selfie switch and the number of wrong attempts that takes the photo, as the intruder
 * settings screen stores them.
 */
public class CaptureSettings {

    public final boolean enabled;
    public final int failAttempts;

    public CaptureSettings(Context context) {
        PreferenceStore store = new PreferenceStore(context);
        enabled = store.getBoolean(R.string.pref_key_intruder_selfie_status, R.bool.pref_def_intruder_selfie_status);
        // The count is stored as a string and parsed here, so a non-numeric value throws
        // NumberFormatException in the constructor.
        failAttempts = store.getParsedInt(R.string.pref_intruder_incorrect_code_entries,
                R.string.pref_def_intruder_incorrect_code_entries);
    }
}
