/*
 * Applies a table that maps class names to edits; it holds one entry, which runs
 * UnityAdsInterceptor.captureEvent at the start of WebViewApp.sendEvent. Each listed class is
 * loaded, edited if not frozen, written and returned, but only when none of those steps fails.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import java.io.File
import javassist.ClassPool
import javassist.CtClass

internal object UnityAdsInjector {

    private val transformOps: Map<String, (CtClass) -> Unit> = mapOf(
        Pair(
            "com.unity3d.services.core.webview.WebViewApp",
            { clazz: CtClass ->
                clazz.getDeclaredMethod("sendEvent")?.insertBefore(
                    toJavassist(
                        """{
                           com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor.INSTANCE.captureEvent(@1, @2, @3);
                    }"""
                    )
                )
            }
        )
    )


    internal fun transform(
        pool: ClassPool,
        classDestination: File
    ): List<CtClass> {

        val returnList = mutableListOf<CtClass>()

        // Classes that are missing or fail to transform are skipped
        transformOps.forEach { (className, op) ->
            runCatching {
                // runCatching discards any failure of the lookup, the edit or the write. A class
                // is added only after all three succeed, so a pool without WebViewApp yields an
                // empty list.
                val clazz = pool.get(className)
                if (!clazz.isFrozen) {
                    op(clazz)
                }
                clazz.writeFile(classDestination.absolutePath)
                returnList.add(clazz)
            }
        }

        return returnList
    }
}
