/*
 * Shows one banner ad inside a caller-supplied RelativeLayout unless the app is a pro build or the
 * "dont_show_ads" preference flag is set. The constructor decides this once and then starts
 * MobileAds initialisation. Only the completion callback builds, sizes, adds and requests the
 * banner, so adView stays null until that callback runs. The callback, pause and destroy all share
 * adsEnabled: destroy clears it, and the callback checks it first, so a destroy that lands before
 * initialisation completes stops any banner from being created.
 */
package app.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.prefs.AnalyticsPrefs;
import app.prefs.AppUtils;

public class AdBannerManager {
    private static final String logTag = "a";

    private final Context context;
    private RelativeLayout container = null;
    private AdView adView = null;
    /**
     * Holds the adaptive size computed in the init callback; the view uses it only in portrait.
     */
    private AdSize adSize = null;

    /**
     * Stays false until the constructor finds ads allowed, and turns false again after destroy;
     * the init callback, pause and destroy all return early while it is false.
     */
    private boolean adsEnabled = false;
    private AdListener defaultListener = new AdListener() {
    };

    /**
     * Only logs load failures under logTag; the superclass call keeps the default handling.
     */
    private AdListener errorListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            Log.d(logTag, "onAdFailedToLoad");
        }
    };


    private AnalyticsPrefs prefs;

    public AdBannerManager(Context context, RelativeLayout container) {
        this.context = context;

        try {
            // Prefs must exist before the check so the "dont_show_ads" flag is honoured.
            prefs = new AnalyticsPrefs(context);
            this.adsEnabled = shouldShowAds();
            // When ads are off, MobileAds is never initialised and container stays null.
            if (!adsEnabled) return;

            // Initialisation is asynchronous, so everything touching the banner happens after the
            // constructor has returned.
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // destroy() before initialisation ends: no banner is made.
                    if (!adsEnabled) return;
                    adView = new AdView(AdBannerManager.this.context);
                    adView.setAdUnitId(getAdUnitId());
                    AdBannerManager.this.container = container;
                    adSize = getAdaptiveBannerSize();

                    int orientation = context.getResources().getConfiguration().orientation;

                    // Portrait uses the width-based adaptive size; any other orientation uses the
                    // fixed AdSize.BANNER.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        adView.setAdSize(adSize);
                    } else {
                        adView.setAdSize(AdSize.BANNER);
                    }

                    AdBannerManager.this.container.addView(adView);
                    container.setGravity(Gravity.CENTER);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    adView.setAdListener(errorListener);
                }
            });
        }catch (Exception e){
            // If a step here throws, adsEnabled keeps whatever value it had; pause and destroy
            // skip their work while adView is null.
            e.printStackTrace();
        }

    }

    /**
     * Converts the screen width from pixels to density-independent units, which the anchored
     * adaptive size expects; e.g. 1080 px at density 2.75 gives (int) 392.7 = 392.
     */
    private AdSize getAdaptiveBannerSize() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int adWidth = (int) (displayMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    private String getAdUnitId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    /**
     * The first call clears adsEnabled, so any later call, and any pause, returns at once.
     */
    public void destroy() {
        if (!adsEnabled) return;
        adsEnabled = false;

        try {
            if (adView != null) {
                adView.setAdListener(defaultListener);
                adView.setAdListener(null);
                adView.pause();
                adView.destroy();
                Log.d(logTag, "destroy");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if (!adsEnabled) return;
        try {
            if (adView != null) adView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pro builds never show ads; otherwise ads show unless the stored "dont_show_ads" flag is
     * true, and a null prefs counts as the flag being unset.
     */
    public boolean shouldShowAds() {
        boolean donShowAd = AppUtils.isProVersion(context);
        if (!donShowAd) {
            donShowAd = prefs != null && prefs.getFlag("dont_show_ads");
            return !donShowAd;
        }
        return false;
    }
}
