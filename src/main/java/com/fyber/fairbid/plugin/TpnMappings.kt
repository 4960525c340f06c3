/*
 * Maps an SDK's Maven group:name, without a version, to its network; TpnInfoCollector builds
 * exactly this key when filtering by network.
 */
package com.fyber.fairbid.plugin

object TpnMappings {
    /**
     * "group:name" of each mediation network's SDK artifact.
     */
    val packageToTpn: Map<String, MediationNetwork> = mapOf(
            "com.applovin:applovin-sdk" to MediationNetwork.APPLOVIN,
            "com.fyber:fairbid-sdk" to MediationNetwork.FAIRBID,
            "com.ironsource.sdk:mediationsdk" to MediationNetwork.IRONSOURCE,
            "com.mbridge.msdk.oversea:mbridge_android_sdk" to MediationNetwork.MINTEGRAL,
            "com.unity3d.ads:unity-ads" to MediationNetwork.UNITYADS
    )
}
