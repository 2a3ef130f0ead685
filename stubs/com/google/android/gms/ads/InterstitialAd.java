// Stand-in for AdMob's InterstitialAd: never loaded; show does nothing; the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** The listener is never called: no ad loads. */
    public void setAdListener(AdListener adListener) {
    }

    /** Loads nothing. */
    public void loadAd(AdRequest request) {
    }

    /**
     * Always false; in the library it turns true once loadAd succeeds.
     */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing. */
    public void show() {
    }
}
