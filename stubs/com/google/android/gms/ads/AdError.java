/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central): only the members the app calls. Shows nothing of its own. */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
