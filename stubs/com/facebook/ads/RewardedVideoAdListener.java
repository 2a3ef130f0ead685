// Stand-in for the Facebook Audience Network's RewardedVideoAdListener: never called.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
