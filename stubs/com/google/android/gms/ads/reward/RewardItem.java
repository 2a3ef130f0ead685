// Stand-in for AdMob's RewardItem: a reward is never given, since ads are never shown.
package com.google.android.gms.ads.reward;

public class RewardItem {
    protected RewardItem() {
    }
}
