/*
 * Keeps the application context in a static field so that static helpers can build this app's
 * AdminReceiver component, ask DevicePolicyManager whether it is an active device admin, and open
 * the security settings. init must run before the others; until it does, isAdminActive returns
 * false and requestDeviceAdmin does nothing.
 */
package admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Device admin state of this app ("prevent uninstall" / advanced protection). Its methods take no
 * Context, so MainActivity hands it the application context once with init.
 */
public class DeviceAdminUtil {

    private static Context appContext;

    public static void init(Context context) {
        // The application context is stored rather than the caller's, so this static field holds
        // no Activity.
        appContext = context.getApplicationContext();
    }

    public static ComponentName getAdminComponent() {
        return new ComponentName(appContext, AdminReceiver.class);
    }

    public static boolean isAdminActive() {
        if (appContext == null) return false;
        DevicePolicyManager dpm = (DevicePolicyManager) appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A missing DevicePolicyManager counts as not active.
        return dpm != null && dpm.isAdminActive(getAdminComponent());
    }

    /**
     * Called while admin is active and the user turns it off: opens the security settings, where
     * device admin apps are deactivated.
     */
    public static void requestDeviceAdmin() {
        if (appContext == null) return;
        try {
            appContext.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
