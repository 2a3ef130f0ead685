// Stand-in for the AppLovin SDK's AppLovinAdLoadListener: never called, since ads never load.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
