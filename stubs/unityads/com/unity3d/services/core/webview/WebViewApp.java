// Stand-in for the Unity Ads SDK (ad service, not rebuilt): the web view bridge that sends events.
package com.unity3d.services.core.webview;

public class WebViewApp {
    public boolean sendEvent(String category, String eventId, Object... params) {
        return false;
    }
}
