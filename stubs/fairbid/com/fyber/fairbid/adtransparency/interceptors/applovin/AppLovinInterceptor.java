// Stand-in for the FairBid SDK (ad service, not rebuilt): called by the AppLovin hook.
package com.fyber.fairbid.adtransparency.interceptors.applovin;

import org.json.JSONObject;

public class AppLovinInterceptor {
    public static final AppLovinInterceptor INSTANCE = new AppLovinInterceptor();

    public void processAd(JSONObject fullResponse) {
    }
}
