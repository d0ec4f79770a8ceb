/*
 * Wraps a single rewarded ad: load fetches it asynchronously, show displays it, and events go to
 * one optional RewardedAdListener. The shared state is rewardedAd. A successful load sets it, and
 * a load failure, a dismissal or destroy clears it, so isLoaded tells whether show can work.
 * Unlike the banner and interstitial managers, it has no pro-version or preference check.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager {
    private RewardedAd rewardedAd;
    private boolean enabled = true;
    /**
     * Optional, and every callback null-checks it; setListener can swap it at any time, even
     * between a load and its callback.
     */
    private RewardedAdListener listener;
    private final Activity activity;

    /**
     * Only starts SDK initialisation; nothing loads until load is called.
     */
    public RewardedAdManager(Activity activity) {
        this.activity = activity;

        try {
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    //Do nothing
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * isLoaded reports false after this until the next successful load.
     */
    public void destroy() {
        try {
            rewardedAd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only while an ad is held, which lasts from a successful load until dismissal, a load
     * failure or destroy.
     */
    public boolean isLoaded() {
        return rewardedAd != null;
    }

    /**
     * Calling this again before the first callback arrives starts a second request; whichever
     * callback comes last sets rewardedAd.
     */
    public void load() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous, so this returns before any ad is ready; callers wait for
            // onAdLoaded or poll isLoaded.
            RewardedAd.load(activity, "ca-app-pub-3940256099942544/5224354917", adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    RewardedAdManager.this.rewardedAd = rewardedAd;
                    Log.d("ADsRewarded", "Admob was loaded.");
                    // The listener hears about the load before the full-screen callback below is
                    // attached.
                    if (listener != null) listener.onAdLoaded();

                    RewardedAdManager.this.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d("ADsRewarded", "Ad was dismissed.");
                            // Cleared on dismissal, so an ad is shown once and load must run
                            // again for the next one.
                            RewardedAdManager.this.rewardedAd = null;
                            if (listener != null) listener.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d("ADsRewarded", "Ad failed to show.");
                            // The ad is kept after a failed show, so isLoaded still returns true.
                            if (listener != null) listener.onAdFailedToLoad();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("ADsRewarded", "Ad was shown.");
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d("ADsRewarded", "Admob load fail = " + loadAdError.getMessage());
                    rewardedAd = null;
                    // Load failures and show failures both reach the listener as onAdFailedToLoad,
                    // so the listener cannot tell them apart.
                    if (listener != null) listener.onAdFailedToLoad();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when an ad was handed to the SDK to show, not when a reward was earned;
     * onCompleted reports the reward. Returns false when no ad is loaded or show threw.
     */
    public boolean show() {
        Log.d("ADsRewarded", "Admob press show ads.");
        try {
            if (rewardedAd != null) {
                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        Log.d("ADsRewarded", "The user earned the reward.");
                        if (listener != null) listener.onCompleted();
                    }
                });
                return true;
            } else {
                Log.d("ADsRewarded", "The rewarded ad wasn't ready yet.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * onCompleted fires on reward, onAdClosed on dismissal and onAdLoaded on a successful load;
     * onAdFailedToLoad fires on either a load failure or a failed show.
     */
    public interface RewardedAdListener {
        void onCompleted();

        void onAdFailedToLoad();

        void onAdClosed();

        void onAdLoaded();
    }
}
