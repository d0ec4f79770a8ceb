/*
 * Wraps the app's SharedPreferences behind resource-id keys and defaults. Getters turn each key id
 * into its string and take defaults from resources. The put methods all write into one Editor,
 * created on first use and kept on the instance, so writes from several calls stay pending until
 * apply, save or commit is called on that same instance. Locked packages are read from a separate
 * preferences file through the static helpers, and applyLauncherIconState switches the launcher
 * alias on or off.
 */
package app.prefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.calvenix.applock.R;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings, in the preferences file the preference screens use. Keys and defaults are
 * resource ids. The locked packages live in a file of their own (key = package, value true).
 */
public class PreferenceStore {
    public static final String PREFS_NAME = "com.calvenix.applock.prefs.default";
    private static final String LOCKED_APPS_NAME = "com.calvenix.applock.prefs.locked";

    private final Context context;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        // The application context is kept so the store holds no Activity; the given context is
        // used only when there is no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String key(int keyRes) {
        return context.getString(keyRes);
    }

    private SharedPreferences.Editor edit() {
        // One editor per instance: every put adds to it and nothing is written until apply or
        // commit, and a new PreferenceStore starts with no pending changes.
        if (editor == null) editor = prefs.edit();
        return editor;
    }

    public boolean getBoolean(int key, int defBoolRes) {
        return prefs.getBoolean(key(key), context.getResources().getBoolean(defBoolRes));
    }

    public String getString(int key) {
        return prefs.getString(key(key), null);
    }

    public String getString(int key, int defStringRes) {
        return prefs.getString(key(key), context.getString(defStringRes));
    }

    public String getString(int key, String def) {
        return prefs.getString(key(key), def);
    }

    public String getStringWithDefault(int key, int defStringRes) {
        return getString(key, defStringRes);
    }

    public int getInt(int key, int def) {
        return prefs.getInt(key(key), def);
    }

    public long getLong(int key, long def) {
        return prefs.getLong(key(key), def);
    }

    public int getParsedInt(int key, int defStringRes) {
        // The value is stored as a string and parsed here; text that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(getString(key, defStringRes));
    }

    /** 1 PIN, 2 pattern. */
    public int getLockType() {
        // Defaults to 1 (PIN) when no lock type has been saved.
        return prefs.getInt(key(R.string.pref_key_lock_type), 1);
    }

    public boolean isPasswordEmpty() {
        // Checks only the secret of the current lock type; with a pattern lock, for example, a
        // stored PIN does not count.
        return getString(getLockType() == 2 ? R.string.pref_key_pattern : R.string.pref_key_password) == null;
    }

    public boolean isLockMessageCustomized() {
        return getBoolean(R.string.pref_key_lock_message_customize, R.bool.pref_def_message_customize);
    }

    public boolean isNoticeSuppressed() {
        return prefs.getBoolean("is_notice_suppressed", false);
    }

    public boolean isUnlocked() {
        return prefs.getBoolean("is_unlocked", false);
    }

    public PreferenceStore put(int key, String value) {
        edit().putString(key(key), value);
        return this;
    }

    public PreferenceStore put(int key, int value) {
        edit().putInt(key(key), value);
        return this;
    }

    public PreferenceStore put(int key, boolean value) {
        edit().putBoolean(key(key), value);
        return this;
    }

    public PreferenceStore put(int key, long value) {
        edit().putLong(key(key), value);
        return this;
    }

    public PreferenceStore putBoolean(int key, boolean value) {
        return put(key, value);
    }

    public PreferenceStore putLong(int key, long value) {
        return put(key, value);
    }

    public void putValue(int key, boolean value) {
        put(key, value);
    }

    public void putValue(int key, String value) {
        put(key, value);
    }

    public void apply() {
        // apply writes in the background; with no earlier put there is nothing to write.
        if (editor != null) editor.apply();
    }

    public boolean commit() {
        // commit writes synchronously and returns whether it succeeded; with no pending editor it
        // reports true.
        return editor == null || editor.commit();
    }

    public void save() {
        apply();
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(LOCKED_APPS_NAME, Context.MODE_PRIVATE);
    }

    public static Set<String> getLockedApps(Context context) {
        Set<String> locked = new HashSet<>();
        for (Map.Entry<String, ?> e : getPreferences(context).getAll().entrySet()) {
            // Only entries whose value is Boolean true count; false or non-boolean values are
            // skipped.
            if (Boolean.TRUE.equals(e.getValue())) locked.add(e.getKey());
        }
        return locked;
    }

    public static Collection<String> getLockedPackages(Context context) {
        return getLockedApps(context);
    }

    public static void save(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /** Shows or hides the normal launcher entry. */
    public static void applyLauncherIconState(Context context, boolean hide) {
        // DONT_KILL_APP keeps the running process alive while the alias's launcher entry is
        // enabled or disabled.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), "com.calvenix.applock.MainActivityAlias"),
                hide ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
