/*
 * Registers a FairBidTransformer with the Android extension, giving it a TpnInfoCollector that
 * watches dependency resolution from the moment the plugin is applied.
 */
package com.fyber.fairbid.plugin

import com.android.build.gradle.BaseExtension
import com.fyber.fairbid.plugin.adtransparency.FairBidTransformer
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import org.gradle.api.Plugin
import org.gradle.api.Project

class FairBidPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        val android = project.extensions.getByType(BaseExtension::class.java)
        android.registerTransform(FairBidTransformer(project, android, TpnInfoCollector(project)))
    }
}
