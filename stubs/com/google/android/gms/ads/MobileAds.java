/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central): only the members the app calls. Shows nothing of its own. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Reports completion with no adapter statuses; the library's status lists its adapters.
        deliver(() -> listener.onInitializationComplete(new InitializationStatus() { }));
    }

    /** Stand-in only: every ad event arrives later on the main thread, as with the SDK. */
    public static void deliver(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
