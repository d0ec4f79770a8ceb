/*
 * Subscription screen that lists the monthly, quarterly and yearly plans and shows whether the
 * user is premium. A BillingManager reports back through three callbacks: loaded SKU details fill
 * in prices and enable the plan buttons, queried purchases set the stored premium flag and the
 * current plan id, and updated purchases are acknowledged and then set the flag. The flag lives in
 * PreferenceStore under pref_key_current_subscription, and updatePlanText renders it, first from
 * the stored value at startup and again after billing answers. The plan buttons launch the
 * purchase flow with the SkuDetails kept in skuDetailsMap.
 */
package com.calvenix.applock.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calvenix.applock.R;

import app.prefs.AnalyticsPrefs;
import app.prefs.PreferenceStore;
import billing.BillingManager;
import billing.PurchaseListener;
import billing.PurchaseUtils;
import util.PageOpener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;

    private Toolbar toolbar;
    private ActionBar actionBar;

    private PreferenceStore preferenceStore;
    private AnalyticsPrefs settingsStore;
    private TextView currentPlanText;
    private TextView monthlyPriceText;
    private TextView quarterlyPriceText;
    private TextView yearlyPriceText;
    private TextView monthlyDescText;
    private TextView quarterlyDescText;
    private TextView yearlyDescText;
    /**
     * Maps SKU id to SkuDetails and is filled by onSkuDetailsLoaded; it is null until then, which
     * is why the plan buttons start disabled.
     */
    private Map skuDetailsMap;
    /**
     * SKU id of the owned plan from a purchase query; it stays null until a query finds one and is
     * passed to the subscription management page.
     */
    private String currentSubscription = null;
    private LinearLayoutCompat yearlySubButton;
    private LinearLayoutCompat quarterlySubButton;
    private LinearLayoutCompat monthlySubButton;
    private TextView monthlySubDescText;
    private BillingManager billingManager;
    private TextView privacyPolicyText;
    private TextView openSourceText;
    private TextView manageSubText;

    /**
     * Renders the stored premium flag, falling back to the R.bool default when it is unset.
     * Premium shows in the dark primary colour with the manage button visible; free shows in the
     * main text colour with the button hidden.
     */
    private void updatePlanText(){
        boolean isPremiumUser = preferenceStore.getBoolean(R.string.pref_key_current_subscription, R.bool.pref_def_is_premium);
        Log.i("SubscriptionActivity", "updateTextPlan = " + isPremiumUser);
        if(isPremiumUser){
            currentPlanText.setTextColor(getResources().getColor(R.color.primaryColorDark));
            currentPlanText.setText(R.string.premium);
            // Visibility is changed through View.post, which runs the change on the UI thread.
            manageSubText.post(new Runnable() {
                @Override
                public void run() {
                    manageSubText.setVisibility(View.VISIBLE);
                }
            });
        }
        else{
            currentPlanText.setTextColor(getResources().getColor(R.color.text_main_color));
            currentPlanText.setText(R.string.free);
            manageSubText.post(new Runnable() {
                @Override
                public void run() {
                    manageSubText.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the footer links and the manage button; management opens with
        // currentSubscription, which is still null if no purchase query has found a plan.
        switch (v.getId()){
            case R.id.btnManageSub:
                PageOpener.openSubscriptionManagement(context, currentSubscription);
                break;
            case R.id.txt_open_source:
                PageOpener.openOpenSourceLicenses(this);
                break;
            case R.id.txt_privacy_policy:
                PageOpener.openPrivacyPolicy(this);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        context = this;

        toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.locker_head_text_color));
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        // Any failure to install the toolbar as the action bar is swallowed so the screen still
        // opens; if getSupportActionBar then returns null, the next try catches the exception.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable t) {
        }
        actionBar = getSupportActionBar();
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        preferenceStore = new PreferenceStore(context);
        settingsStore = new AnalyticsPrefs(context);
        currentPlanText = findViewById(R.id.txtCurrentPlan);
        monthlyPriceText = findViewById(R.id.txtMonthlyPrice);
        quarterlyPriceText = findViewById(R.id.txtQuarterlyPrice);
        yearlyPriceText = findViewById(R.id.txtYearlyPrice);
        monthlyDescText = findViewById(R.id.txtMonthlyDes);
        quarterlyDescText = findViewById(R.id.txtQuarterlyDes);
        yearlyDescText = findViewById(R.id.txtYearlyDes);
        monthlySubButton = findViewById(R.id.btnMonthlySub);
        // Each plan button stays disabled until its SkuDetails arrives, because the click reads
        // skuDetailsMap, which is null before that.
        monthlySubButton.setEnabled(false);
        monthlySubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // billingManager is read when the button is clicked, not when the listener is
                // created, so assigning it further down is enough.
                billingManager.launchPurchaseFlow(SubscriptionActivity.this, (SkuDetails) skuDetailsMap.get("monthly_subscription"));
            }
        });
        monthlySubDescText = findViewById(R.id.btnMonthlySubDes);
        quarterlySubButton = findViewById(R.id.btnQuarterlySub);
        quarterlySubButton.setEnabled(false);
        quarterlySubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingManager.launchPurchaseFlow(SubscriptionActivity.this, (SkuDetails) skuDetailsMap.get("quarterly_subscription"));
            }
        });
        yearlySubButton = findViewById(R.id.btnYearlySub);
        yearlySubButton.setEnabled(false);
        yearlySubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingManager.launchPurchaseFlow(SubscriptionActivity.this, (SkuDetails) skuDetailsMap.get("yearly_subscription"));
            }
        });


        // Purchase updates and SKU details are handed to runOnUiThread before they touch views or
        // acknowledge purchases.
        billingManager = new BillingManager(this, new PurchaseListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, final List purchases) {
                SubscriptionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Response code 0 is the billing OK code; other results and an empty
                            // list are ignored, and any exception while handling them is logged
                            // and swallowed.
                            if(billingResult.getResponseCode() == 0
                                    && purchases.size() > 0) {
                                Iterator iter = purchases.iterator();
                                while (iter.hasNext()) {
                                    final Purchase p = (Purchase) iter.next();
                                    // Already acknowledged purchases are skipped. Each new one is
                                    // acknowledged with its token, and the premium flag is stored
                                    // only when the purchase is in the purchased state.
                                    if (!p.isAcknowledged()) {
                                        AcknowledgePurchaseParams ac = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
                                        billingManager.billingClient.acknowledgePurchase(ac, ackResult -> {
                                            // purchase state 1: purchased
                                            if (billingResult.getResponseCode() == 0
                                                    && p.getPurchaseState() == 1
                                            ) {
                                                preferenceStore.putBoolean(R.string.pref_key_current_subscription, true).apply();
                                                updatePlanText();
                                            }
                                        });
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onPurchasesQueried(BillingResult billingResult, List purchases) {
                Log.i("SubscriptionActivity", "onQueryPurchasesResponse " + purchases);
                // Checks run monthly, then quarterly, then yearly, and each match overwrites
                // currentSubscription, so the last match in that order wins. For example, owning
                // both monthly and yearly gives yearly_subscription and a true flag; no match
                // stores false and leaves currentSubscription as it was.
                boolean autoRenewingPlan = false;
                if (PurchaseUtils.hasPurchase(purchases, "monthly_subscription")) {
                    autoRenewingPlan = true;
                    currentSubscription = "monthly_subscription";
                }
                if (PurchaseUtils.hasPurchase(purchases, "quarterly_subscription")) {
                    autoRenewingPlan = true;
                    currentSubscription = "quarterly_subscription";
                }
                if (PurchaseUtils.hasPurchase(purchases, "yearly_subscription")) {
                    autoRenewingPlan = true;
                    currentSubscription = "yearly_subscription";
                }
                // The query result overwrites the stored flag either way, and then the plan text
                // is redrawn.
                preferenceStore.putBoolean(R.string.pref_key_current_subscription, autoRenewingPlan).apply();
                updatePlanText();
            }

            @Override
            public void onSkuDetailsLoaded(List skuDetailsList) {
                Log.i("SubscriptionActivity", "query for type: " + skuDetailsList);
                skuDetailsMap = new HashMap();
                SubscriptionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keys are SKU ids; if an id repeats, the last details in the list are
                        // kept.
                        for (SkuDetails details : (List<SkuDetails>) skuDetailsList) {
                            skuDetailsMap.put(details.getSku(), details);
                        }
                        // Only the three known ids update the screen; any other SKU is stored but
                        // shown nowhere.
                        for (SkuDetails sku : (Collection<SkuDetails>) skuDetailsMap.values()) {
                            final String price = sku.getPrice();
                            if (sku.getSku().equals("monthly_subscription")) {
                                // The monthly price goes only into the button's description text,
                                // through a posted update.
                                monthlySubDescText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        monthlySubDescText.setText(String.format(SubscriptionActivity.this.getResources()
                                                .getString(R.string.sub_monthly), price));
                                    }
                                });
                                monthlySubButton.setEnabled(true);
                            }
                            if (sku.getSku().equals("quarterly_subscription")) {
                                // The quarterly and yearly prices fill both the description,
                                // formatted from the plan's string resource, and the price label
                                // before the button is enabled.
                                quarterlyDescText.setText(String.format(SubscriptionActivity.this.getResources()
                                        .getString(R.string.sub_quarter), price));
                                quarterlyPriceText.setText(""+price);
                                quarterlyPriceText.invalidate();
                                quarterlySubButton.setEnabled(true);
                            }
                            if (sku.getSku().equals("yearly_subscription")) {
                                yearlyDescText.setText(String.format(SubscriptionActivity.this.getResources()
                                        .getString(R.string.sub_yearly), price));
                                yearlyPriceText.setText(""+price);
                                yearlyPriceText.invalidate();
                                yearlySubButton.setEnabled(true);
                            }
                        }
                    }
                });
            }

        });

        openSourceText = this.findViewById(R.id.txt_open_source);
        openSourceText.setOnClickListener(this);
        privacyPolicyText = this.findViewById(R.id.txt_privacy_policy);
        privacyPolicyText.setOnClickListener(this);
        manageSubText = this.findViewById(R.id.btnManageSub);
        manageSubText.setOnClickListener(this);
        // The stored flag is shown right away, before billing has answered, and is updated later
        // by the purchase query.
        updatePlanText();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(billingManager != null){
            // Disconnects the billing client when the screen is destroyed; the null check covers a
            // destroy that happens before onCreate assigned the manager.
            billingManager.disconnect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; this case has no break, but it is the only
        // case, so control simply reaches the end of the switch.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
