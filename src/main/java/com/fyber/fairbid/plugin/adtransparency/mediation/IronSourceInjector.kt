/*
 * Instruments four IronSource controller classes so that their web-view traffic is reported to
 * IronSourceInterceptor. A JavaScript bridge named FairBidBridge is registered on the web
 * controller, and hooks go at the start of the chosen injection, page-finished, interstitial-show
 * and message-handler methods. Each class is edited only if not frozen, then written to
 * classDestination. All four are returned in a fixed order.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import java.io.File
import javassist.ClassPool
import javassist.CtClass

internal object IronSourceInjector {

    internal fun transform(
        pool: ClassPool,
        classDestination: File
    ): List<CtClass> {

        /*
         * IronSource web controller classes
         */
        val webControllerClass = pool.get("com.ironsource.sdk.controller.x")
        // The escaped dollar keeps the literal nested-class binary name, which is the form
        // ClassPool.get looks up.
        val levelPlayNavigationClient = pool.get("com.ironsource.sdk.controller.x\$i")
        val nativeApiClass = pool.get("com.ironsource.sdk.controller.x\$d")
        // All four lookups run before any edit, so a class missing from the pool makes get throw
        // and nothing is written.
        val controllerMessageHandler = pool.get("com.ironsource.sdk.controller.h")

        // Every declared constructor gets the registration at its end, so the bridge is added
        // however the controller is built.
        if(!webControllerClass.isFrozen) {
            /*
             * Web controller (our interceptor for the injectJavascript method)
             */
            webControllerClass.declaredConstructors.forEach { c ->
                c.insertAfter(
                    toJavassist(
                        """{
                            this.addJavascriptInterface(new com.fyber.fairbid.adtransparency.interceptors.Interceptor.LoadListener(), "FairBidBridge");
                        }"""
                    )
                )
            }

            // Only a method named b with exactly one String parameter and a void return is hooked.
            // Other overloads of b are left alone.
            webControllerClass.declaredMethods.forEach { m ->
                if (
                    m.name == "b" &&
                    m.parameterTypes.size == 1 &&
                    m.parameterTypes.first().simpleName == "String" &&
                    m.returnType == CtClass.voidType
                ) {
                    // Kotlin interpolation bakes the controller's class name and the literal "b"
                    // into the inserted source as string constants.
                    m.insertBefore(
                        toJavassist(
                            """{
                                com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.injectJavascript("${webControllerClass.name}", "${m.name}", @1);
                            }""".trimIndent()
                        )
                    )
                }
            }
        }
        webControllerClass.writeFile(classDestination.absolutePath)

        if(!levelPlayNavigationClient.isFrozen) {
            // Every overload named onPageFinished is hooked, because, unlike the filter above,
            // parameter types are not checked here.
            levelPlayNavigationClient.declaredMethods.forEach { m ->
                if (
                    m.name == "onPageFinished"
                ) {
                    m.insertBefore(
                        toJavassist(
                            """{
                                com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.onPageFinished("${levelPlayNavigationClient.name}", "${m.name}", @1, @2);
                            }""".trimIndent()
                        )
                    )
                }
            }
        }
        levelPlayNavigationClient.writeFile(
            classDestination.absolutePath
        )

        // Matching below is by name alone, so every onShowInterstitialSuccess overload declared in
        // this nested class receives the hook.
        if(!nativeApiClass.isFrozen) {
            /*
             * Native API class (our interceptor for the onShowInterstitialSuccess method)
             */
            nativeApiClass.declaredMethods.filter { m ->
                m.name == "onShowInterstitialSuccess"
            }.forEach { m ->
                m.insertBefore(
                    toJavassist(
                        """{
                            com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.javascriptInterface("${nativeApiClass.name}", "${m.name}", @1, a);
                        }""".trimIndent()
                    )
                )
            }
        }
        nativeApiClass.writeFile(
            classDestination.absolutePath
        )

        if(!controllerMessageHandler.isFrozen) {
            /*
             * Controller message handler (our interceptor for the messageHandler method)
             */
            controllerMessageHandler.declaredMethods.forEach { m ->
                if (
                    m.name == "messageHandler"
                ) {
                    m.insertBefore(
                        toJavassist(
                            """{
                                com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.javascriptMessage("${controllerMessageHandler.name}", "${m.name}", @1, @2);
                            }""".trimIndent()
                        )
                    )
                }
            }
        }
        // Each class is written right after its own block, so an exception in a later block leaves
        // the earlier classes already on disk.
        controllerMessageHandler.writeFile(
            classDestination.absolutePath
        )

        return listOf(webControllerClass, levelPlayNavigationClient, nativeApiClass, controllerMessageHandler)
    }
}
