/*
 * Checks that applying the plugin by id, after the Android application plugin, leaves a
 * FairBidTransformer among the Android extension's transforms; the plugin looks that extension up
 * when applied, hence the order.
 */
package com.fyber.fairbid.plugin

import com.android.build.gradle.BaseExtension
import com.fyber.fairbid.plugin.adtransparency.FairBidTransformer
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.assertTrue
import org.junit.Test

class FairBidPluginTest {
    @Test
    fun `applied by id after the android plugin, it registers the transform with AGP`() {
        val project = ProjectBuilder.builder().build()
        project.plugins.apply("com.android.application")
        project.plugins.apply("com.fyber.fairbid.plugin")

        val transforms = project.extensions.getByType(BaseExtension::class.java).transforms
        assertTrue(transforms.any { it is FairBidTransformer })
    }
}
