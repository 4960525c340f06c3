/*
 * Builds with mediation jars that lack their hooked class, and checks both outcomes the
 * failIfInjectionProblem property selects. Without the property, the jar is written unchanged to
 * its jar output and other inputs are still processed. With it set to true, the build throws and
 * an InjectionException appears in the cause chain.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.android.build.api.transform.Format
import com.fyber.fairbid.plugin.adtransparency.exceptions.InjectionException
import com.fyber.fairbid.plugin.example.build
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/**
 * Jars that their injector doesn't fit.
 */
class InjectionFailureTest {
    private val unityAdsWithoutWebViewApp = "com.unity3d.ads:unity-ads:0.9"
    private val mintegralWithoutCampaignUnit = "com.mbridge.msdk.oversea:mbridge_android_sdk:0.9"

    @Test
    fun `a Unity Ads jar without WebViewApp is copied as it is`() {
        val outputs = build(listOf(unityAdsWithoutWebViewApp, FAIRBID))

        // Compares class entries by name and bytes, so non-class entries are not checked here.
        assertEquals(repositoryJar(unityAdsWithoutWebViewApp).classes(), outputs.jar(unityAdsWithoutWebViewApp).classes())
        assertFalse(unityAdsWithoutWebViewApp to Format.DIRECTORY in outputs)
    }

    @Test
    fun `a jar missing a hooked class goes to the output untouched and the build goes on`() {
        val outputs = build(listOf(mintegralWithoutCampaignUnit, FAIRBID))

        assertArrayEquals(repositoryJar(mintegralWithoutCampaignUnit).readBytes(), outputs.jar(mintegralWithoutCampaignUnit).readBytes())
        assertFalse(mintegralWithoutCampaignUnit to Format.DIRECTORY in outputs)
        // FAIRBID is still split into classes, so one jar that doesn't fit stops nothing else.
        assertTrue(FAIRBID to Format.DIRECTORY in outputs)
    }

    @Test
    fun `with failIfInjectionProblem a jar missing a hooked class fails the build`() {
        try {
            build(listOf(mintegralWithoutCampaignUnit, FAIRBID), properties = mapOf("failIfInjectionProblem" to "true"))
            fail("the build went on")
        } catch (e: Exception) {
            // The InjectionException may come wrapped, so the whole cause chain is searched.
            assertTrue(e.toString(), generateSequence<Throwable>(e) { it.cause }.any { it is InjectionException })
        }
    }
}
