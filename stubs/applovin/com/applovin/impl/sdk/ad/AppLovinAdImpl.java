// Stand-in for the AppLovin SDK (ad service, not rebuilt): only what the AppLovin injector touches.
package com.applovin.impl.sdk.ad;

import com.applovin.sdk.AppLovinAd;
import org.json.JSONObject;

public class AppLovinAdImpl implements AppLovinAd {
    private final JSONObject fullResponse;

    public AppLovinAdImpl(JSONObject fullResponse) {
        this.fullResponse = fullResponse;
    }

    public JSONObject getOriginalFullResponse() {
        return fullResponse;
    }
}
