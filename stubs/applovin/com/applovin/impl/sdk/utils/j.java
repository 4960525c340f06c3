// Stand-in for the AppLovin SDK (ad service, not rebuilt): the display callback dispatcher.
package com.applovin.impl.sdk.utils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class j {
    public static void a(AppLovinAdDisplayListener listener, AppLovinAd ad) {
        if (listener != null) {
            listener.adDisplayed(ad);
        }
    }
}
