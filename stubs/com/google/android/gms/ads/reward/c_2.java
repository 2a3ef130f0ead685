// Stand-in for AdMob: short name of RewardedVideoAdListener.
package com.google.android.gms.ads.reward;

public interface c_2 extends RewardedVideoAdListener {
    /** onRewarded */
    void a(a_2 reward);

    /** onRewardedVideoAdFailedToLoad */
    void a(int errorCode);

    /** onRewardedVideoAdLoaded */
    void a();

    /** onRewardedVideoAdOpened */
    void b();

    /** onRewardedVideoStarted */
    void c();

    /** onRewardedVideoAdClosed */
    void d();

    /** onRewardedVideoAdLeftApplication */
    void e();

    /** onRewardedVideoCompleted */
    void f();

    @Override
    default void onRewarded(RewardItem reward) {
        a((a_2) reward);
    }

    @Override
    default void onRewardedVideoAdFailedToLoad(int errorCode) {
        a(errorCode);
    }

    @Override
    default void onRewardedVideoAdLoaded() {
        a();
    }

    @Override
    default void onRewardedVideoAdOpened() {
        b();
    }

    @Override
    default void onRewardedVideoStarted() {
        c();
    }

    @Override
    default void onRewardedVideoAdClosed() {
        d();
    }

    @Override
    default void onRewardedVideoAdLeftApplication() {
        e();
    }

    @Override
    default void onRewardedVideoCompleted() {
        f();
    }
}
