/*
 * The ad networks that TpnMappings can recognise.
 */
package com.fyber.fairbid.plugin

enum class MediationNetwork {
    APPLOVIN,
    FAIRBID,
    IRONSOURCE,
    MINTEGRAL,
    UNITYADS
}
