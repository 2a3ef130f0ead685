// Stand-in for AdMob: short name of RewardItem.
package com.google.android.gms.ads.reward;

public class a_2 extends RewardItem {
    private a_2() {
    }
}
