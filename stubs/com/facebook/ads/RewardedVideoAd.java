// Stand-in for the Facebook Audience Network's RewardedVideoAd: never loaded; show does nothing;
// the listener is never called.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
    }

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
