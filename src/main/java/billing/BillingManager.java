package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import c3.f_2;
import c3.g_2;
import c3.h_2;
import c3.i_2;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Builds a billing client in the constructor and reports every result through PurchaseListener.
 */
public class BillingManager {

    public com.android.billingclient.api.a_2 billingClient;
    private WeakReference contextRef;
    private PurchaseListener listener;

    public BillingManager(Context context, PurchaseListener listener) {
        contextRef = new WeakReference(context);
        this.listener = listener;

        billingClient = com.android.billingclient.api.a_2.d((Context) contextRef.get())
                .b()
                .c(new g_2() {
                    @Override
                    public void b(d_2 billingResult, List purchases) {
                        // Listener exceptions are caught here so they do not propagate into the
                        // billing library's callback.
                        try {
                            BillingManager.this.listener.onPurchasesUpdated(billingResult, purchases);
                            Log.i("BillingDebug", "onPurchasesUpdated = " + purchases + ", code= " + billingResult.a());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .a();
        // Connecting starts in the constructor; all results arrive later through the listener.
        startConnection();
    }

    public void startConnection() {
        billingClient.g(new c3.c_2() {
            @Override
            public void a(d_2 billingResult) {
                // response code 0 means success
                if (billingResult.a() == 0) {
                    // Both requests are made only after a successful setup; on any other code the
                    // listener hears nothing.
                    querySubscriptions();

                    // The result goes to onPurchasesQueried whatever its response code, so the
                    // listener must check it.
                    billingClient.e(h_2.a().b("subs").a(), new f_2() {
                        @Override
                        public void a(d_2 billingResult, List list) {
                            BillingManager.this.listener.onPurchasesQueried(billingResult, list);
                        }
                    });
                }
            }

            @Override
            public void b() { }
        });
    }

    public void disconnect() {
        billingClient.b();
    }

    /**
     * skuDetails is expected to be one of the entries delivered through onSkuDetailsLoaded.
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        com.android.billingclient.api.c_2 purchaseParams = com.android.billingclient.api.c_2.a().b(skuDetails).a();
        billingClient.c(activity, purchaseParams);
    }

    /**
     * Only a result with code 0 reaches onSkuDetailsLoaded; any other code is dropped without
     * notice.
     */
    private void querySubscriptions() {
        List<String> skuList = SubscriptionSkus.subscriptionSkus;

        e_2.a_2 subParams = e_2.c();
        subParams.b(skuList).c("subs");

        billingClient.f(subParams.a(), new i_2() {
            @Override
            public void a(d_2 billingResult, List skuDetailsList) {
                if (billingResult.a() == 0) {
                    Log.i("abc", "2 Unsuccessful query for type: 1. Error code: " + billingResult.a());
                    Log.i("abc", "2 Unsuccessful query for type: " + skuDetailsList);
                    listener.onSkuDetailsLoaded(skuDetailsList);
                }
            }
        });
    }
}
