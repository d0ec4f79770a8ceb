/*
 * Loads and shows a full-screen interstitial ad, gated by a stored launch counter. Each
 * construction increments "time_show_full_ads" and decides once whether this instance may show
 * ads. loadAd fills interstitialAd asynchronously, and showAd displays the ad only if that load
 * has already finished. Callers must call loadAd before showAd and give the load callback time to
 * arrive; after an unfinished or failed load, showAd only logs.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.prefs.AnalyticsPrefs;
import app.prefs.AppUtils;

public class InterstitialAdManager {
    private InterstitialAd interstitialAd;

    /**
     * Starts true, so if the constructor throws before shouldShowAd runs, loading and showing stay
     * allowed.
     */
    private boolean enabled = true;
    private AnalyticsPrefs prefs;
    private final Activity activity;
    /**
     * Holds the value incrementCount returned for this construction; shouldShowAd reads it.
     */
    long timeShowFullAds;

    public InterstitialAdManager(Activity activity) {
        this.activity = activity;

        try {
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            prefs = new AnalyticsPrefs(activity);
            // Increments on every construction, whether or not an ad is later shown.
            timeShowFullAds = prefs.incrementCount("time_show_full_ads");
            enabled = shouldShowAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ads are off for pro builds and when "dont_show_ads" is set. Otherwise only counts above 5
     * that are multiples of 3 qualify: 6, 9 and 12 show, while 3, 5 and 7 do not. After the
     * negation the variable means "show", not "don't show".
     */
    private boolean shouldShowAd() {
        boolean donShowAd = AppUtils.isProVersion(activity);
        if (!donShowAd) {
            donShowAd = prefs != null && prefs.getFlag("dont_show_ads");
            donShowAd = !donShowAd;
            if (donShowAd) {
                donShowAd = timeShowFullAds > 5L && timeShowFullAds % 3L == 0L;
            }
            return donShowAd;
        }
        return false;
    }

    /**
     * Drops the loaded ad so showAd logs instead of showing; enabled is unchanged, so loadAd can
     * still fetch another.
     */
    public void destroy() {
        try {
            if (interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(null);
                interstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a fresh request; the arriving callback replaces interstitialAd, and a
     * failure clears it.
     */
    public void loadAd() {
        if (!enabled) return;
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd loadedInterstitial) {
                    interstitialAd = loadedInterstitial;
                    Log.i("InterstitialAds", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i("InterstitialAds", "Ads load fail" + loadAdError.getMessage());
                    interstitialAd = null;
                }
            });
            Log.d("INTERSTITIAL", "Loading...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows only an ad whose load has already completed; it never starts a load itself.
     */
    public void showAd() {
        if (!enabled) return;
        try {
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            } else {
                Log.d("InterstitialAds", "The interstitial ad wasn't ready yet.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
