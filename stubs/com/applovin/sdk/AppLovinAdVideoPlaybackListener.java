// Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener (the app passes null for it).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
