/*
 * Hooks Mintegral's CampaignUnit parser so that the arguments it receives go to
 * MintegralInterceptor before parsing begins. The class is edited only if not frozen, then written
 * to classDestination and returned.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import java.io.File
import javassist.ClassPool
import javassist.CtClass

internal object MintegralInjector {
    internal fun transform(
        pool: ClassPool,
        classDestination: File
    ): List<CtClass> {

        /*
         * Mintegral - CampaignUnit
         */
        val campaignUnitClass = pool.get("com.mbridge.msdk.foundation.entity.CampaignUnit")
        if(!campaignUnitClass.isFrozen) {
            // Only parseCampaignUnit(JSONObject, String) returning CampaignUnit qualifies, and
            // overloads of any other arity are skipped. Types are compared by simple name, so a
            // class called JSONObject in any package matches.
            campaignUnitClass.declaredMethods.forEach { m ->
                if (
                    m.name == "parseCampaignUnit" &&
                    m.parameterTypes.size == 2 &&
                    m.parameterTypes[0].simpleName == "JSONObject" &&
                    m.parameterTypes[1].simpleName == "String" &&
                    m.returnType == campaignUnitClass
                ) {
                    m.insertBefore(
                        toJavassist(
                            """{
                                com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor.INSTANCE.parseCampaignUnit("${campaignUnitClass.name}", "${m.name}", @1, @2);
                            }""".trimIndent()
                        )
                    )
                }
            }
        }
        campaignUnitClass.writeFile(classDestination.absolutePath)

        return listOf(campaignUnitClass)
    }
}
