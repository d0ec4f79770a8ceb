/* Stand-in for the Play Billing Library (a store service): only the members the app calls. It answers as a store where nothing was bought. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
