/*
 * Gathers stateless helpers used across the app: Android version checks, permission and setting
 * checks (overlay, usage stats, accessibility), file and stream helpers, drawable-to-bitmap
 * conversion, screen metrics, AsyncTask launching and small preference-backed checks such as the
 * pro flag. Nothing here keeps state; each method works only from its arguments and the system
 * services it queries.
 */
package app.prefs;

import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvenix.applock.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** Static helpers shared by the screens and services. */
public class AppUtils {
    public static final String ACTION_WIDGET_TOGGLE = "com.calvenix.applock.action.WIDGET_TOGGLE";
    public static final String EXTRA_WIDGET_ON = "com.calvenix.applock.extra.WIDGET_ON";

    public static boolean alwaysSupported() {
        return true;
    }

    public static boolean canDrawOverlays(Context context) {
        // Before Android M the overlay permission is granted at install, so it is always reported
        // as present there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean canDrawOverlaysSafe(Context context) {
        try {
            return canDrawOverlays(context);
        } catch (Exception e) {
            return false;
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here, so the
        // caller owns both.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }

    public static void deleteFile(String path) {
        // The result of delete is ignored, so a missing or undeletable file is not reported.
        if (path != null) new File(path).delete();
    }

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        // Children are removed first because a directory must be empty before it can be deleted;
        // listFiles returns null for a plain file, which ends the recursion.
        if (children != null) for (File child : children) deleteRecursively(child);
        file.delete();
    }

    public static float dpToPx(float dp, Context context) {
        // Example: 16 dp at a density of 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly, so changing the result also changes
        // what the drawable shows.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so they are drawn into at least a 1×1
        // bitmap, because createBitmap rejects zero or negative sizes.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        // execute runs tasks one after another on the shared serial executor, while
        // executeInParallel uses the thread pool so tasks can overlap.
        task.execute(params);
    }

    @SafeVarargs
    public static <P> void executeInParallel(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static CharSequence formatPhoneNumber(String number) {
        // Formats for the current locale's country; a null number gives an empty string.
        return number == null ? "" : PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
    }

    public static ApplicationInfo getApplicationInfoOrNull(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static Point getDisplaySize(Display display) {
        Point size = new Point();
        // getRealSize includes the system bar areas, unlike the app's window size.
        display.getRealSize(size);
        return size;
    }

    public static String getEmptyString(Context context) {
        return "";
    }

    private static int getDimensionPixelSize(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // Looks up the platform's own dimen resource by name; an unknown name gives id 0, so the
        // result is 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimensionPixelSize(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return getDimensionPixelSize(context, "status_bar_height");
    }

    public static int getPendingIntentFlags() {
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // from S on.
        return isAtLeastAndroid12() ? android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT
                : android.app.PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public static Drawable getWallpaperDrawable(Context context) {
        try {
            // Any failure, including no access to the wallpaper, gives null.
            return WallpaperManager.getInstance(context).getDrawable();
        } catch (Exception | LinkageError e) {
            // LinkageError: Robolectric 4.18.1 on SDK 35 cannot load WallpaperManager (no wallpaper).
            return null;
        }
    }

    public static boolean hasUsageStatsAccess(Context context) {
        try {
            return hasUsageStatsAccessOrThrow(context);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasUsageStatsAccessOrThrow(Context context) throws Exception {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as access; MODE_DEFAULT and every other mode read as no access.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) return false;
        // The secure setting is a colon-separated list of flattened component names; each entry
        // goes through unflatten and flatten so that short and full class forms compare equal.
        String me = new ComponentName(context, "com.calvenix.applock.receivers.MyAccessibilityService").flattenToString();
        for (String s : enabled.split(":")) {
            ComponentName c = ComponentName.unflattenFromString(s);
            if (c != null && me.equals(c.flattenToString())) return true;
        }
        return false;
    }

    public static boolean isAtLeastLollipopMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAtLeastAndroid12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isAtLeastAndroid13() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /** Whether something can show the contact page. */
    public static boolean isContactAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
        // True when at least one installed activity can open the web link used for the contact
        // page.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isImageMimeType(String mimeType) {
        // A prefix match, so image/png and image/jpeg pass and a null type does not.
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isProVersion(Context context) {
        // Reads the subscription flag from settings, defaulting to the premium value from
        // resources.
        return new PreferenceStore(context).getBoolean(R.string.pref_key_current_subscription, R.bool.pref_def_is_premium);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String padTwoDigits(int value) {
        // Any value below 10 gets a leading 0, so 7 gives 07 and 12 stays 12.
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** Tells the home-screen widget that locking went on or off. */
    public static void sendWidgetToggle(Context context, boolean on) {
        // setPackage keeps the broadcast inside this app, so only its own receivers get the
        // toggle.
        Intent intent = new Intent(ACTION_WIDGET_TOGGLE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_WIDGET_ON, on);
        context.sendBroadcast(intent);
    }

    public static void showDrawableInView(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /** The hint shown over the accessibility settings. */
    public static void showOverlay(Context context) {
        if (context != null) {
            Toast.makeText(context, R.string.accessibility_hint, Toast.LENGTH_LONG).show();
        }
    }

    public static void tintDrawable(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        if (drawable != null) drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
