/*
 * Prepares the Robolectric device that the lock tests run against. installApp registers a package
 * with the shadow package manager and also as a result for the MAIN/LAUNCHER query, so the app is
 * both installed and launchable. The usage-access and overlay grants are switched through the
 * AppOps and Settings shadows. setUp writes the accepted-policy flag, an optional PIN and one true
 * boolean per locked package, then returns the store. waitFor, type and key drive the UI by idling
 * the main looper and finding keypad buttons by their visible digits.
 */
package app.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;

import com.calvenix.applock.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowSettings;

import app.prefs.PreferenceStore;

/** Puts the phone of the lock tests in shape: installed apps, grants, settings. */
public class LockTestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A launcher app with this label. */
    public static void installApp(String packageName, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        // The package is registered twice: here as installed, and below as a resolve result for
        // the MAIN/LAUNCHER intent, so lookups by package name and launcher queries both find it.
        shadowOf(context().getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = appInfo;
        resolveInfo.nonLocalizedLabel = label;
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }

    public static void grantUsageAccess() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
    }

    public static void denyUsageAccess() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
    }

    private static void setUsageAccess(int mode) {
        // The mode is set on the usage-stats op for this process's own uid and package, so the
        // app's own check of its usage access sees MODE_ALLOWED or MODE_IGNORED.
        AppOpsManager appOps = (AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE);
        ((ShadowAppOpsManager) Shadow.extract(appOps)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context().getPackageName(), mode);
    }

    public static void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Policy accepted, a PIN set, and the given packages locked. */
    public static PreferenceStore setUp(String pin, String... locked) {
        PreferenceStore prefs = new PreferenceStore(context());
        prefs.put(R.string.pref_key_is_accept_policy, true).apply();
        // A null pin leaves any PIN unset, so tests can reach the path where no lock exists yet.
        if (pin != null) prefs.put(R.string.pref_key_password, pin).apply();
        // Locked packages are stored as raw boolean keys named after the package, written through
        // getPreferences rather than the resource-keyed put; for example, a locked "a.b" writes
        // a.b=true.
        for (String p : locked) PreferenceStore.getPreferences(context()).edit().putBoolean(p, true).apply();
        return prefs;
    }

    /** Binding with flags 0 never starts MonitorService: here it is not running. */
    public static void monitorNotRunning() {
        // An unbindable component makes bindService to it report failure instead of connecting.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new android.content.ComponentName(context(), com.calvenix.applock.lock.MonitorService.class));
    }

    /** Runs main-looper work and waits for background tasks until the condition holds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Polls at most 100 times with a 20 ms sleep, about two seconds, and idles the main looper
        // on each pass so callbacks posted by background work can run. If the condition never
        // holds it returns without failing, so callers must assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once and skips the final idle.
                return;
            }
        }
        // One last idle runs main-thread work posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the keypad keys showing these digits. */
    public static void type(android.view.View root, String digits) {
        // Every digit must match a key: a missing one makes key return null and the click throws
        // NullPointerException.
        for (char c : digits.toCharArray()) key(root, String.valueOf(c)).performClick();
        // Advancing the clock by one simulated second runs main-looper tasks delayed after the
        // last press.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The keypad key whose label shows this digit. */
    public static android.view.View key(android.view.View view, String digit) {
        // A TextView whose text equals the digit is the label, and its parent is returned as the
        // key to click. The search is depth-first, so the first match in child order wins.
        if (view instanceof android.widget.TextView && digit.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.view.View) view.getParent();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = key(group.getChildAt(i), digit);
                if (found != null) return found;
            }
        }
        return null;
    }
}
