package admin;

import android.app.admin.DeviceAdminReceiver;

/**
 * This app's device admin (xml/device_admin); while active the app cannot be uninstalled.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
