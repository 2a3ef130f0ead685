// Stand-in for the AppLovin SDK's AppLovinAdService: loads nothing; the listener is never called.
package com.applovin.sdk;

public class AppLovinAdService {
    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener) {
    }
}
