/*
 * Builds against repository jars named by the Outputs.kt constants and inspects the transform's
 * outputs with Javassist. For each network, with the FAIRBID jar present, the hooked class must
 * appear in a class-folder output whose calls reach the matching interceptor before the original
 * work. That class must also be absent from the jar output. A library without hooks and the app
 * classes must come through byte for byte.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.android.build.api.transform.Format
import com.fyber.fairbid.plugin.example.appClasses
import com.fyber.fairbid.plugin.example.build
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class FairBidTransformerTest {
    @Test
    fun `AppLovin display dispatcher calls the interceptor first`() {
        val outputs = build(listOf(APPLOVIN, FAIRBID))

        val dispatcher = outputs.classDirectory(APPLOVIN).readClass("com.applovin.impl.sdk.utils.j")
        // calls lists calls in bytecode order; the original a only calls adDisplayed, so the
        // getter and processAd must have been inserted ahead of it.
        assertEquals(listOf("AppLovinAdImpl.getOriginalFullResponse", "AppLovinInterceptor.processAd", "AppLovinAdDisplayListener.adDisplayed"), dispatcher.calls("a"))
        // The hooked class is removed from the jar output, so only the hooked copy remains.
        assertFalse("com/applovin/impl/sdk/utils/j.class" in outputs.jar(APPLOVIN).classes())
    }

    @Test
    fun `FairBid gets the plugin version`() {
        val outputs = build(listOf(FAIRBID))

        // The repository FairBid class declares no such field, so this constant must have been
        // added by the transform.
        assertEquals("3.27.0", outputs.classDirectory(FAIRBID).readClass("com.fyber.FairBid").getField("SDK_PLUGIN_VERSION").constantValue)
        assertFalse("com/fyber/FairBid.class" in outputs.jar(FAIRBID).classes())
    }

    @Test
    fun `IronSource web controller registers the bridge and its handlers call the interceptor first`() {
        val outputs = build(listOf(IRONSOURCE, FAIRBID))

        val classes = outputs.classDirectory(IRONSOURCE)
        val controller = classes.readClass("com.ironsource.sdk.controller.x")
        // super(context) is a ConstructorCall, which calls() does not collect, so the list holds
        // only the added registration.
        assertEquals(listOf("WebView.addJavascriptInterface"), controller.calls("<init>"))
        assertEquals("IronSourceInterceptor.injectJavascript", controller.calls("b").first())
        assertEquals(listOf("IronSourceInterceptor.onPageFinished"), classes.readClass("com.ironsource.sdk.controller.x\$i").calls("onPageFinished"))
        assertEquals(listOf("IronSourceInterceptor.javascriptInterface"), classes.readClass("com.ironsource.sdk.controller.x\$d").calls("onShowInterstitialSuccess"))
        assertEquals(listOf("IronSourceInterceptor.javascriptMessage"), classes.readClass("com.ironsource.sdk.controller.h").calls("messageHandler"))
        // Every class of this jar is hooked, so no class entry is left in the jar output.
        assertEquals(emptyMap<String, List<Byte>>(), outputs.jar(IRONSOURCE).classes())
    }

    @Test
    fun `Mintegral campaign parser calls the interceptor first`() {
        val outputs = build(listOf(MINTEGRAL, FAIRBID))

        val campaignUnit = outputs.classDirectory(MINTEGRAL).readClass("com.mbridge.msdk.foundation.entity.CampaignUnit")
        assertEquals(listOf("MintegralInterceptor.parseCampaignUnit"), campaignUnit.calls("parseCampaignUnit"))
    }

    @Test
    fun `Unity Ads events go to the interceptor first`() {
        val outputs = build(listOf(UNITYADS, FAIRBID))

        val webViewApp = outputs.classDirectory(UNITYADS).readClass("com.unity3d.services.core.webview.WebViewApp")
        assertEquals(listOf("UnityAdsInterceptor.captureEvent"), webViewApp.calls("sendEvent"))
    }

    @Test
    fun `other jars and the app classes pass through unchanged`() {
        val library = "org.javassist:javassist:3.29.2-GA"
        val mavenLocal = File(System.getProperty("user.home"), ".m2/repository")
        val outputs = build(listOf(library), listOf(mavenLocal))

        val libraryJar = File(mavenLocal, "org/javassist/javassist/3.29.2-GA/javassist-3.29.2-GA.jar")
        // Equal bytes mean the unrelated jar was copied, not repacked.
        assertArrayEquals(libraryJar.readBytes(), outputs.jar(library).readBytes())
        assertFalse(library to Format.DIRECTORY in outputs)
        val appOutput = outputs.classDirectory("app")
        // Paths and contents are compared in walk order.
        assertEquals(appClasses.walk().filter { it.isFile }.map { it.relativeTo(appClasses) to it.readBytes().toList() }.toList(),
                appOutput.walk().filter { it.isFile }.map { it.relativeTo(appOutput) to it.readBytes().toList() }.toList())
    }
}
