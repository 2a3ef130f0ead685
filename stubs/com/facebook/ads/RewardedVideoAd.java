// Stand-in for the Facebook Audience Network's RewardedVideoAd: never loaded (see NeverLoadedAd);
// the listener is never called.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends NeverLoadedAd {
    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
    }
}
