// Stand-in for the Chartboost SDK: no ad is ever loaded or shown. Showing a rewarded video only
// reports it closed (posted on the main looper), so the app's wait for the video ends.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Chartboost {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void setAutoCacheAds(boolean autoCacheAds) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * Shows nothing. The delegate hears didCloseRewardedVideo (no reward), because the app waits
     * behind a loading dialog it only dismisses on a display / close / complete callback; a
     * failed-to-load callback would make it retry every two seconds.
     */
    public static void showRewardedVideo(final String location) {
        final ChartboostDelegate target = delegate;
        if (target != null) {
            MAIN.post(() -> target.didCloseRewardedVideo(location));
        }
    }

    /** Shows nothing; no callback (a failed-to-load callback would make the app ask again at once). */
    public static void showInterstitial(String location) {
    }
}
