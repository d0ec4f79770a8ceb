/*
 * Wraps the Play Billing client for subscriptions and forwards every result to one
 * PurchaseListener. The constructor builds the client and connects at once. When setup reports
 * code 0, it loads SKU details for the subscription ids and queries existing subscription
 * purchases, each answer arriving on its own asynchronous callback. Purchases started through
 * launchPurchaseFlow come back through the listener set on the client, so callers need SkuDetails
 * from onSkuDetailsLoaded first. disconnect ends the connection.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class BillingManager {

    public BillingClient billingClient;
    private WeakReference contextRef;
    private PurchaseListener listener;

    public BillingManager(Context context, PurchaseListener listener) {
        // Only a weak reference to the context is kept; the get() below runs while the parameter
        // still holds the context, so it is not null there.
        contextRef = new WeakReference(context);
        this.listener = listener;

        billingClient = BillingClient.newBuilder((Context) contextRef.get())
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
                        // Any exception from the listener is caught and printed, so it does not
                        // escape into the billing client's callback; the log line is skipped when
                        // the listener throws.
                        try {
                            BillingManager.this.listener.onPurchasesUpdated(billingResult, purchases);
                            Log.i("BillingDebug", "onPurchasesUpdated = " + purchases + ", code= " + billingResult.getResponseCode());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build();
        // Connecting from the constructor means SKU and purchase callbacks can reach the listener
        // right after construction.
        startConnection();
    }

    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // response code 0 means success
                if (billingResult.getResponseCode() == 0) {
                    // Both queries start together, and their results can arrive in either order.
                    querySubscriptions();

                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                            BillingManager.this.listener.onPurchasesQueried(billingResult, list);
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() { }
        });
    }

    public void disconnect() {
        billingClient.endConnection();
    }

    /**
     * skuDetails must come from a successful details query; the result of launchBillingFlow is not
     * checked.
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        billingClient.launchBillingFlow(activity, purchaseParams);
    }

    private void querySubscriptions() {
        List<String> skuList = SubscriptionSkus.subscriptionSkus;

        SkuDetailsParams.Builder subParams = SkuDetailsParams.newBuilder();
        subParams.setSkusList(skuList).setType("subs");

        billingClient.querySkuDetailsAsync(subParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
                // Only a code 0 result reaches the listener; any other result is dropped without a
                // callback.
                if (billingResult.getResponseCode() == 0) {
                    Log.i("abc", "2 Unsuccessful query for type: 1. Error code: " + billingResult.getResponseCode());
                    Log.i("abc", "2 Unsuccessful query for type: " + skuDetailsList);
                    listener.onSkuDetailsLoaded(skuDetailsList);
                }
            }
        });
    }
}
