/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central): only the members the app calls. Shows nothing of its own. */
package com.google.android.gms.ads.nativead;

/** A native ad without content of its own: no headline. */
public class NativeAd {

    /**
     * Always null in this stub; the SDK returns the ad's headline text.
     */
    public String getHeadline() {
        return null;
    }

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
