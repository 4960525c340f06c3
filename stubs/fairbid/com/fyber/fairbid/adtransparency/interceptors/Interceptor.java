// Stand-in for the FairBid SDK (ad service, not rebuilt): the bridge that the IronSource hook registers.
package com.fyber.fairbid.adtransparency.interceptors;

public class Interceptor {
    public static class LoadListener {
    }
}
