/*
 * Adds a private static constant holding the plugin version to the FairBid SDK class, then writes
 * that class out and returns it.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import java.io.File
import javassist.ClassPool
import javassist.CtClass
import javassist.CtField

internal object FairBidInjector {

    internal fun transform(
        pool: ClassPool,
        classDestination: File
    ): List<CtClass> {

        /*
         * Add SDK plugin version to the FairBid SDK
         */
        val fairBidClass = pool.get("com.fyber.FairBid")
        if(!fairBidClass.isFrozen) {
            // The field is compiled from Java source. If the class already declares
            // SDK_PLUGIN_VERSION, addField throws and transform stops before writing.
            fairBidClass.addField(
                CtField.make(
                    "private static final String SDK_PLUGIN_VERSION = \"3.27.0\";",
                    fairBidClass
                )
            )
        }
        fairBidClass.writeFile(classDestination.absolutePath)
        return listOf(fairBidClass)
    }
}
