// Stand-in for AdMob: short name of InterstitialAd.
package com.google.android.gms.ads;

import android.content.Context;

public class h extends InterstitialAd {
    public h(Context context) {
        super(context);
    }
}
