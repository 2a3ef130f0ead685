// Stand-in for AdMob: short name of RewardedVideoAd.
package com.google.android.gms.ads.reward;

public class b_2 extends RewardedVideoAd {
    public b_2() {
    }
}
