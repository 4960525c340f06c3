// Stand-in for the Mintegral SDK (ad service, not rebuilt): the campaign parser.
package com.mbridge.msdk.foundation.entity;

import org.json.JSONObject;

public class CampaignUnit {
    public static CampaignUnit parseCampaignUnit(JSONObject json, String requestId) {
        return new CampaignUnit();
    }
}
