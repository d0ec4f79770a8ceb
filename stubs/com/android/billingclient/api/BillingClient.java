/* Stand-in for the Play Billing Library (a store service): only the members the app calls. It answers as a store where nothing was bought. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once and answers every request on the main thread. The store is empty: no products,
 * no purchases, and a purchase flow ends cancelled, unpaid. Only a test may stock the store.
 */
public class BillingClient {
    private static final List<SkuDetails> storeProducts = new ArrayList<>();
    private static final List<Purchase> storePurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests only: the products the store offers and the purchases it holds for this user. */
    public static void setStoreForTest(List<SkuDetails> products, List<Purchase> purchases) {
        storeProducts.clear();
        storeProducts.addAll(products);
        storePurchases.clear();
        storePurchases.addAll(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Always OK (0) here, never a disconnect; the library can report setup errors or a lost
        // service.
        post(() -> listener.onBillingSetupFinished(result(0)));
    }

    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : storeProducts) {
            if (params.getSkusList().contains(details.getSku()) && params.getSkuType().equals(details.getType())) {
                found.add(details);
            }
        }
        post(() -> listener.onSkuDetailsResponse(result(0), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>(storePurchases);
        post(() -> listener.onQueryPurchasesResponse(result(0), found));
    }

    /** The flow ends with the store's purchase of that SKU, if a test put one there; otherwise cancelled (code 1). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : storePurchases) {
            if (purchase.getSkus().contains(params.getSkuDetails().getSku())) bought.add(purchase);
        }
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(bought.isEmpty() ? 1 : 0), bought.isEmpty() ? null : bought));
        return result(0);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // OK without marking anything, so later queries return the purchase's JSON unchanged; the
        // library records the acknowledgement.
        post(() -> listener.onAcknowledgePurchaseResponse(result(0)));
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // Checks nothing; the library throws when no listener is set or pending purchases were
            // not enabled.
            return new BillingClient(listener);
        }
    }
}
