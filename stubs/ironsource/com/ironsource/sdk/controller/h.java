// Stand-in for the IronSource SDK (ad service, not rebuilt): the controller message handler.
package com.ironsource.sdk.controller;

public class h {
    public void messageHandler(String message, String params) {
    }
}
