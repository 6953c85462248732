/*
 * Stand-in for the ads SDK, which no registry serves; ad services are not rebuilt. There is no ad
 * server here: nothing is ever loaded, a banner stays an empty view and a load reports an error.
 */
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad. A load reports an error to its listener, so it is never loaded or shown. */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        if (config.listener != null) {
            config.listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }

    public static class LoadConfig {
        InterstitialAdListener listener;
    }

    public static class LoadConfigBuilder {
        private final LoadConfig config = new LoadConfig();

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            config.listener = listener;
            return this;
        }

        public LoadConfigBuilder withCacheFlags(CacheFlag cacheFlag) {
            return this;
        }

        public LoadConfig build() {
            return config;
        }
    }
}
