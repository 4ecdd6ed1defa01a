/*
 * Stand-in for the Facebook Audience Network SDK (see Ad): an interstitial that never loads.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * Always ends in onError, never onAdLoaded, unlike the SDK after a successful fetch.
     */
    public void loadAd(InterstitialAdLoadConfigBuilder config) {
        AdError.reportNoAdServer(this, config.listener);
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder build() {
            return this;
        }
    }
}
