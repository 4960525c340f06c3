// Stand-in for the IronSource SDK (ad service, not rebuilt): the web controller and its nested classes.
package com.ironsource.sdk.controller;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class x extends WebView {
    public x(Context context) {
        super(context);
    }

    public void b(String script) {
        loadUrl("javascript:" + script);
    }

    public static class i extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    public static class d {
        String a;

        public void onShowInterstitialSuccess(String params) {
        }
    }
}
