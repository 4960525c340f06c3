/*
 * Helpers for a build plugin that turn class files and Javassist classes into names and jar paths,
 * pick which jars and dependencies belong to the mapped SDK packages, and rewrite jars without
 * chosen entries.
 */
package com.fyber.fairbid.plugin.adtransparency.utils

import com.android.build.api.transform.JarInput
import com.fyber.fairbid.plugin.TpnMappings
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javassist.CtClass
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.DependencyResolveDetails
import org.gradle.api.artifacts.component.ComponentIdentifier

internal fun toJavassist(code: String) = code.replace("@", "$")

/**
 * Converts "com/a/B.class" to "com.a.B". The path must be relative to the class root, or its
 * leading folders stay in the name.
 */
internal fun File.toClassname() = path
    .replace("/", ".")
    .replace("\\", ".")
    .removeSuffix(".class")

internal fun File.isClassfile(): Boolean = isFile && path.endsWith(".class")

/**
 * A jar matches if any entry matches by file name "name-version" or by Gradle name
 * "group:name:version". The com.fyber fairbid-sdk also matches a "fairbid-sdk-release…jar" file
 * name. A null file gives false.
 */
internal fun JarInput.shouldProcess(list: List<TpnInfoCollector.TpnInfo>): Boolean {
    return if (file == null) {
        false
    } else {
        list.any {
            val filenameMatch = file.name.contains("${it.name}-${it.version}")
            val groupMatch = name == "${it.group}:${it.name}:${it.version}"
                    // Workaround for the release sdk jar naming:
                    // the release jar file name does not contain the SDK version
                    || (Regex(".*${it.name}-release.*\\.jar").matches(file.name) && it.name == "fairbid-sdk" && it.group == "com.fyber")
            filenameMatch || groupMatch
        }
    }
}

internal fun Dependency.isFairBidMediation(): Boolean {
    return TpnMappings.packageToTpn.keys.any { it == "$group:$name" }
}

internal fun DependencyResolveDetails.isFairBidMediation(): Boolean {
    return TpnMappings.packageToTpn.keys.any { it == "${requested.group}:${requested.name}" }
}

/**
 * Unlike the two checks above, this one matches by prefix, so a display name with a version after
 * "group:name" still counts.
 */
internal fun ComponentIdentifier.isFairBidMediation(): Boolean {
    return TpnMappings.packageToTpn.keys.any { displayName.startsWith(it) }
}

internal fun CtClass.toJarPath(): String {
    return "${name.replace('.', '/')}.class"
}

/**
 * Moves the jar to a temp file, then copies back every non-directory entry not named in files.
 * Directory entries are dropped too. It throws if the rename fails.
 */
internal fun File.removeFiles(files: List<String>): File {
    val tmpFile = File.createTempFile(name, null)
    // createTempFile creates the file, and deleting it frees the name before renameTo.
    tmpFile.delete()
    if (!renameTo(tmpFile)) {
        throw RuntimeException("could not rename the file $absolutePath to ${tmpFile.absolutePath}")
    }

    val bufSize = 1024
    val buf = ByteArray(size = bufSize)

    val zin = ZipInputStream(FileInputStream(tmpFile))
    val zos = ZipOutputStream(FileOutputStream(this))

    var entry = zin.nextEntry

    while (entry != null) {
        val name = entry.name

        // Names are compared exactly, so files must hold jar paths such as toJarPath returns.
        if (!entry.isDirectory && !files.contains(name)) {
            zos.putNextEntry(ZipEntry(name))

            var len = zin.read(buf)
            while (len > 0) {
                zos.write(buf, 0, len)
                len = zin.read(buf)
            }
        }

        entry = zin.nextEntry
    }

    zin.close()
    zos.close()
    tmpFile.delete()

    return this
}
