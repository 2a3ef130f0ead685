// Stand-in for the Facebook Audience Network: what InterstitialAd and RewardedVideoAd share; never
// loaded; show does nothing.
package com.facebook.ads;

abstract class NeverLoadedAd implements Ad {
    /** Loads nothing. */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /** Does nothing; false as nothing was shown. */
    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
