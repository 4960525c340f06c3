// Stand-in for the FairBid SDK (ad service, not rebuilt): called by the Unity Ads hook.
package com.fyber.fairbid.adtransparency.interceptors.unityads;

public class UnityAdsInterceptor {
    public static final UnityAdsInterceptor INSTANCE = new UnityAdsInterceptor();

    public void captureEvent(String category, String eventId, Object[] params) {
    }
}
