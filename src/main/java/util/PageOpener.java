/*
 * Starts activities for outside pages and for in-app info screens. Web links go through view,
 * which sends an ACTION_VIEW intent and adds NEW_TASK when the context is not an Activity, as the
 * platform requires. A failure to start, such as no app to handle the link, is printed and
 * otherwise ignored.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvenix.applock.ui.OpenSourceLicenseActivity;
import com.calvenix.applock.ui.PrivacyPolicyActivity;

/** Opens the pages the app links to. */
public class PageOpener {

    private static void view(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPage(Activity activity, String pageId) {
        view(activity, "https://www.facebook.com/" + pageId);
    }

    /**
     * The link carries both the sku and this app's package name as query parameters.
     */
    public static void openSubscriptionManagement(Context context, String sku) {
        view(context, "https://play.google.com/store/account/subscriptions?sku=" + sku
                + "&package=" + context.getPackageName());
    }

    public static void openOpenSourceLicenses(Activity activity) {
        activity.startActivity(new Intent(activity, OpenSourceLicenseActivity.class));
    }

    public static void openPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }
}
