// Stand-in for the FairBid SDK (ad service, not rebuilt): called by the IronSource hooks.
package com.fyber.fairbid.adtransparency.interceptors.ironsource;

import android.webkit.WebView;

public class IronSourceInterceptor {
    public static final IronSourceInterceptor INSTANCE = new IronSourceInterceptor();

    public void injectJavascript(String className, String methodName, String script) {
    }

    public void onPageFinished(String className, String methodName, WebView view, String url) {
    }

    public void javascriptInterface(String className, String methodName, String params, String adUnit) {
    }

    public void javascriptMessage(String className, String methodName, String message, String params) {
    }
}
