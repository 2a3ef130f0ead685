// Stand-in for AdMob's MobileAds: initialising does nothing; rewarded video ads are never loaded.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.b_2;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static b_2 getRewardedVideoAdInstance(Context context) {
        return new b_2();
    }
}
