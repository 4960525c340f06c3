// Stand-in for the FairBid SDK (ad service, not rebuilt): called by the Mintegral hook.
package com.fyber.fairbid.adtransparency.interceptors.mintegral;

import org.json.JSONObject;

public class MintegralInterceptor {
    public static final MintegralInterceptor INSTANCE = new MintegralInterceptor();

    public void parseCampaignUnit(String className, String methodName, JSONObject json, String requestId) {
    }
}
