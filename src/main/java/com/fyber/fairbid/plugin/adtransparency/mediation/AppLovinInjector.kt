/*
 * Patches one AppLovin class so that the full original response of each displayed ad reaches
 * AppLovinInterceptor before the display callback runs. The class is loaded from the given pool
 * and edited only while it is not frozen. It is then written under classDestination and returned
 * to the caller.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import java.io.File
import javassist.ClassPool
import javassist.CtClass

internal object AppLovinInjector {

    internal fun transform(
        pool: ClassPool,
        classDestination: File
    ): List<CtClass> {

        /** AdCallbackDispatcher */
        val appLovinDisplayDispatcherClass = pool.get("com.applovin.impl.sdk.utils.j")

        // Only the two-argument overload a(AppLovinAdDisplayListener, AppLovinAd) is hooked. The
        // instanceof guard lets ads of any other AppLovinAd implementation pass without being
        // reported.
        if(!appLovinDisplayDispatcherClass.isFrozen) {
            /** Display callback a(AppLovinAdDisplayListener, AppLovinAd) */
            appLovinDisplayDispatcherClass.getDeclaredMethod("a", arrayOf(
                pool.get("com.applovin.sdk.AppLovinAdDisplayListener"),
                pool.get("com.applovin.sdk.AppLovinAd")
            ))?.insertBefore(toJavassist(
                """
                if (@2 instanceof com.applovin.impl.sdk.ad.AppLovinAdImpl) {
                    com.applovin.impl.sdk.ad.AppLovinAdImpl castAd = (com.applovin.impl.sdk.ad.AppLovinAdImpl) @2;
                    org.json.JSONObject fullResponse = castAd.getOriginalFullResponse();
                    com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor.INSTANCE.processAd(fullResponse);
                }""".trimIndent()
            ))
        }
        appLovinDisplayDispatcherClass.writeFile(classDestination.absolutePath)

        return listOf(appLovinDisplayDispatcherClass)
    }
}
