/*
 * Loads a single native ad for the app list and hands it to the row that shows it. The constructor
 * returns early for pro users or when the dont_show_ads flag is set; otherwise it starts MobileAds
 * and an AdLoader. When the ad arrives it is stored and AppListAdapter.insertAdItem is called. The
 * adapter then uses isAdReady and showAd to bind the ad, and destroy releases it.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calvenix.applock.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.applist.AppListAdapter;
import app.prefs.AnalyticsPrefs;
import app.prefs.AppUtils;

/**
 * Loads one native ad for the app list; once it is ready the adapter gets its ad row. Same gate as
 * the banner: not the pro version and no "dont_show_ads" flag.
 */
public class AdManager {
    private final AppListAdapter adapter;
    private NativeAd nativeAd;

    public AdManager(Activity activity, AppListAdapter adapter) {
        this.adapter = adapter;
        // Any exception during setup is only logged, so the manager has no ad and isAdReady stays
        // false.
        try {
            if (AppUtils.isProVersion(activity) || new AnalyticsPrefs(activity).getFlag("dont_show_ads")) return;

            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            new AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            nativeAd = ad;
                            // The field is set before insertAdItem so that the ad row the adapter
                            // adds can be bound at once.
                            AdManager.this.adapter.insertAdItem();
                        }
                    })
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAdReady() {
        return nativeAd != null;
    }

    /** Binds the loaded ad into the row inflated from applist_item_ads. */
    public void showAd(View itemView) {
        // The row must be a NativeAdView, and this may only run after isAdReady returned true,
        // because nativeAd is used without a null check.
        NativeAdView adView = (NativeAdView) itemView;
        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);
        adView.setNativeAd(nativeAd);
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            // Cleared so that later isAdReady calls report false and a second destroy does
            // nothing.
            nativeAd = null;
        }
    }
}
