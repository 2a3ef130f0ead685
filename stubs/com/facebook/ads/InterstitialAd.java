// Stand-in for the Facebook Audience Network's InterstitialAd: never loaded (see NeverLoadedAd);
// the listener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NeverLoadedAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
    }
}
