// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial: never ready; show does
// nothing; listeners are never called.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinIncentivizedInterstitial {
    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    /** Loads nothing. */
    public void preload(AppLovinAdLoadListener listener) {
    }

    public boolean isAdReadyToDisplay() {
        return false;
    }

    /** Does nothing. */
    public void show(Activity activity, AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener) {
    }
}
