package billing;

import com.android.billingclient.api.d_2;

import java.util.List;

/**
 * Callbacks from BillingManager. onSkuDetailsLoaded receives only successful results; the other
 * two carry the result with its code.
 */
public interface PurchaseListener {

    void onSkuDetailsLoaded(List skuDetailsList);

    void onPurchasesUpdated(d_2 billingResult, List purchases);

    void onPurchasesQueried(d_2 billingResult, List purchases);
}
