/*
 * Pins down shouldProcess and removeFiles through examples. shouldProcess should match a jar input
 * against the collected TpnInfo list by file name, by coordinate, or by a release jar name.
 * removeFiles should drop named entries from a jar in place.
 */
package com.fyber.fairbid.plugin.adtransparency.utils

import com.android.build.api.transform.QualifiedContent
import com.fyber.fairbid.plugin.example.Input
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ExtensionsTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val fairBid = listOf(TpnInfoCollector.TpnInfo("com.fyber", "fairbid-sdk", "3.40.0"))

    /**
     * The file is never created; only its name and the input name matter.
     */
    private fun jar(fileName: String, name: String = "some:lib:1") = Input(name, File(folder.root, fileName), QualifiedContent.Scope.EXTERNAL_LIBRARIES)

    @Test
    fun `shouldProcess matches a jar by file name, by group name and version, or as the release jar`() {
        assertTrue(jar("fairbid-sdk-3.40.0.jar").shouldProcess(fairBid))
        assertTrue(jar("classes.jar", "com.fyber:fairbid-sdk:3.40.0").shouldProcess(fairBid))
        assertTrue(jar("fairbid-sdk-release.jar").shouldProcess(fairBid))
    }

    @Test
    fun `shouldProcess leaves other jars and other versions alone`() {
        // Same artifact at another version matches neither by file name nor by coordinate.
        assertFalse(jar("fairbid-sdk-3.39.0.jar", "com.fyber:fairbid-sdk:3.39.0").shouldProcess(fairBid))
        assertFalse(jar("applovin-sdk-release.jar").shouldProcess(listOf(TpnInfoCollector.TpnInfo("com.applovin", "applovin-sdk", "1.0"))))
        // An empty list matches nothing.
        assertFalse(jar("fairbid-sdk-3.40.0.jar").shouldProcess(emptyList()))
    }

    @Test
    fun `removeFiles drops the named classes and directories from the jar and keeps the rest`() {
        val file = folder.newFile("sdk.jar")
        ZipOutputStream(file.outputStream()).use { zip ->
            listOf("com/", "com/a/B.class", "com/a/C.class", "META-INF/MANIFEST.MF").forEach {
                zip.putNextEntry(ZipEntry(it))
                zip.write(it.toByteArray())
            }
        }

        // The same File comes back, rewritten in place.
        assertSame(file, file.removeFiles(listOf("com/a/B.class")))
        ZipFile(file).use { zip ->
            assertEquals(listOf("com/a/C.class", "META-INF/MANIFEST.MF"), zip.entries().toList().map { it.name })
            assertEquals("com/a/C.class", zip.getInputStream(zip.getEntry("com/a/C.class")).reader().readText())
        }
    }
}
