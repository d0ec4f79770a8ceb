/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central): only the members the app calls. Shows nothing of its own. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view: a load reports loaded to the listener set at that time. */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        MobileAds.deliver(() -> {
            // Never reports a failure; the library calls onAdFailedToLoad when no ad is served.
            if (!destroyed && adListener != null) adListener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
    }
}
