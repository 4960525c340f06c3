// Stand-in for the AppLovin SDK (ad service, not rebuilt): only what the AppLovin injector touches.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);
}
