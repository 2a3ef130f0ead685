// Stand-in for AdMob's AdListener: never called, since ads are never loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** onAdLoaded */
    public void a() {
    }

    /** onAdOpened */
    public void b() {
    }

    /** onAdClosed */
    public void c() {
    }

    /** onAdLeftApplication */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
