/*
 * Callbacks BillingManager uses to hand back SKU details, purchase updates and the subscription
 * purchase query.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchaseListener {

    void onSkuDetailsLoaded(List skuDetailsList);

    void onPurchasesUpdated(BillingResult billingResult, List purchases);

    void onPurchasesQueried(BillingResult billingResult, List purchases);
}
