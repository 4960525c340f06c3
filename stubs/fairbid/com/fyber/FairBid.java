// Stand-in for the FairBid SDK (ad service, not rebuilt): the class that gets SDK_PLUGIN_VERSION.
package com.fyber;

public class FairBid {
}
