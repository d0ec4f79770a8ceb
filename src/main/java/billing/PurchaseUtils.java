package billing;

import android.content.Context;

import com.calvenix.applock.R;
import com.android.billingclient.api.Purchase;

import java.util.List;

import app.prefs.PreferenceStore;

public abstract class PurchaseUtils {

    public static boolean hasPurchase(List purchases, String sku) {
        return findPurchase(purchases, sku) != null;
    }

    /**
     * Compares sku only with element 0 of each purchase's getSkus() list and returns the first match. A
     * null list gives null.
     */
    public static Purchase findPurchase(List purchases, String sku) {
        if (purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                if (sku.equals(purchase.getSkus().get(0))) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * Reads only the stored preference, not the billing client; the default comes from a boolean
     * resource.
     */
    public static boolean isPremium(Context context) {
        return new PreferenceStore(context).getBoolean(R.string.pref_key_current_subscription, R.bool.pref_def_is_premium);
    }
}
