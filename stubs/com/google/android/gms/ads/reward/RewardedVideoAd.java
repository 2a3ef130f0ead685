// Stand-in for AdMob's RewardedVideoAd: never loaded; show does nothing; the listener is never called.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/** Made by MobileAds.getRewardedVideoAdInstance. */
public class RewardedVideoAd {
    public RewardedVideoAd() {
    }

    /** The listener is never called: no ad loads. */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    /** Loads nothing. */
    public void loadAd(String adUnitId, AdRequest request) {
    }

    /**
     * Always false; in the library it turns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing. */
    public void show() {
    }
}
