/*
 * Stand-in for the Facebook Audience Network SDK (see Ad).
 */
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Posts the error that every load ends in, as the SDK calls back on the main thread. */
    static void reportNoAdServer(final Ad ad, final AdListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, new AdError("No ad server to load an ad from"));
            }
        });
    }
}
