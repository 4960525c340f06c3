/*
 * Builds all four hooked networks with FAIRBID last and then first, and counts interceptor
 * references in each hooked class. It also compares the repository jars before and after; a second
 * test reuses the JVM to check that one build leaves nothing in the next.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.android.build.api.transform.Format
import com.fyber.fairbid.plugin.example.build
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * The hooks call interceptor classes of the FairBid jar, so the FairBid jar must be found whatever
 * its place among the jars; and a build must leave its input jars as they were, for the next one,
 * which must see only its own jars.
 */
class JarOrderTest {
    @Test
    fun `all five networks are hooked with the FairBid jar last, then first, and the inputs stay as they were`() {
        val networks = listOf(APPLOVIN, IRONSOURCE, MINTEGRAL, UNITYADS)
        // Read before any build, in the same order as the check at the end.
        val inputs = (networks + FAIRBID).map { repositoryJar(it).readBytes() }

        for (dependencies in listOf(networks + FAIRBID, listOf(FAIRBID) + networks)) {
            val outputs = build(dependencies)
            networks.forEach { network ->
                assertEquals(network, 1, outputs.classDirectory(network).readClass(hookedClass.getValue(network)).refClasses.count { it.toString().contains(".interceptors.") })
            }
        }
        (networks + FAIRBID).forEachIndexed { index, it -> assertArrayEquals(it, inputs[index], repositoryJar(it).readBytes()) }
    }

    @Test
    fun `a second build in the same JVM writes the classes of the jar it is given`() {
        val unityAdsWithoutWebViewApp = "com.unity3d.ads:unity-ads:0.9"
        build(listOf(UNITYADS, FAIRBID))

        val outputs = build(listOf(unityAdsWithoutWebViewApp, FAIRBID))

        // The first build split out a WebViewApp; the second jar lacks one, so any class-folder
        // output here would hold leftovers.
        assertFalse(unityAdsWithoutWebViewApp to Format.DIRECTORY in outputs)
    }

    private val hookedClass = mapOf(
            APPLOVIN to "com.applovin.impl.sdk.utils.j",
            IRONSOURCE to "com.ironsource.sdk.controller.h",
            MINTEGRAL to "com.mbridge.msdk.foundation.entity.CampaignUnit",
            UNITYADS to "com.unity3d.services.core.webview.WebViewApp"
    )
}
