/*
 * Tests drive the subscription screen against BillingClient's test store. setStoreForTest fills
 * the store with offered products and owned purchases, and it must be called before the activity
 * starts or before the click that should see them. product and purchase build billing objects from
 * small JSON strings. start builds the activity and drains the main looper, so queued billing
 * callbacks and UI updates finish before assertions. emptyStore resets the store after each test,
 * and the premium flag is read back through PurchaseUtils.isPremium.
 */
package com.calvenix.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calvenix.applock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.prefs.PreferenceStore;
import billing.PurchaseUtils;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * Only productId, type and price are set, which is all the screen is checked against here.
     */
    private static SkuDetails product(String sku, String price) throws Exception {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price + "\"}");
    }

    /**
     * purchaseState 0, with the acknowledged flag chosen by the caller; the token and signature
     * are fixed strings.
     */
    private static Purchase purchase(String sku, boolean acknowledged) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":"
                + acknowledged + "}", "sig");
    }

    private SubscriptionActivity start() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void emptyStore() {
        // setStoreForTest is static, so the store outlives a test unless it is emptied here.
        BillingClient.setStoreForTest(Collections.emptyList(), Collections.emptyList());
    }

    @Test
    public void showsPlansAndAPurchaseFlowStaysUnpaid() throws Exception {
        BillingClient.setStoreForTest(Arrays.asList(product("monthly_subscription", "$1.99"),
                product("yearly_subscription", "$9.99")), Collections.emptyList());
        SubscriptionActivity activity = start();

        assertEquals("$9.99", ((TextView) activity.findViewById(R.id.txtYearlyPrice)).getText().toString());
        // Only products present in the store enable their buttons; no quarterly product is
        // offered, so that button stays disabled.
        assertTrue(activity.findViewById(R.id.btnMonthlySub).isEnabled());
        assertFalse(activity.findViewById(R.id.btnQuarterlySub).isEnabled());

        activity.findViewById(R.id.btnMonthlySub).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store holds no purchase, so the purchase flow ends unpaid: the plan reads free and
        // the manage button is hidden.
        assertFalse(PurchaseUtils.isPremium(activity));
        assertEquals(activity.getString(R.string.free), ((TextView) activity.findViewById(R.id.txtCurrentPlan)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btnManageSub).getVisibility());
    }

    @Test
    public void restoringOnStartWritesThePremiumFlagFromTheStore() throws Exception {
        SubscriptionActivity activity = start();
        // A premium flag is written by hand so the next start can show that restoring from the
        // store overwrites it.
        new PreferenceStore(activity).putBoolean(R.string.pref_key_current_subscription, true).apply();
        activity.finish();
        // Nothing owned: the stored flag goes back to false.
        assertFalse(PurchaseUtils.isPremium(start()));

        // An acknowledged quarterly purchase is owned before the next start, so restoring turns
        // the flag on.
        BillingClient.setStoreForTest(Collections.emptyList(), Collections.singletonList(purchase("quarterly_subscription", true)));
        activity = start();
        assertTrue(PurchaseUtils.isPremium(activity));
        assertEquals(activity.getString(R.string.premium), ((TextView) activity.findViewById(R.id.txtCurrentPlan)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnManageSub).getVisibility());
        activity.findViewById(R.id.btnManageSub).performClick();
        // The manage link names the owned sku in its data URI.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("sku=quarterly_subscription"));
    }

    @Test
    public void aNewPurchaseIsAcknowledgedAndMakesThePremiumFlag() throws Exception {
        BillingClient.setStoreForTest(Collections.singletonList(product("monthly_subscription", "$1.99")), Collections.emptyList());
        SubscriptionActivity activity = start();
        // Only the test's own call puts a purchase in the store.
        BillingClient.setStoreForTest(Collections.singletonList(product("monthly_subscription", "$1.99")),
                Collections.singletonList(purchase("monthly_subscription", false)));
        // The click runs the purchase flow, which finds the unacknowledged purchase, acknowledges
        // it and sets the premium flag.
        activity.findViewById(R.id.btnMonthlySub).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PurchaseUtils.isPremium(activity));
        assertEquals(activity.getString(R.string.premium), ((TextView) activity.findViewById(R.id.txtCurrentPlan)).getText().toString());
    }

    @Test
    public void linksOpenPrivacyPolicyAndLicences() {
        SubscriptionActivity activity = start();
        activity.findViewById(R.id.txt_privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.txt_open_source).performClick();
        assertEquals(OpenSourceLicenseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
