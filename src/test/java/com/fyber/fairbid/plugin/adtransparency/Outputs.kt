/*
 * Helpers shared by the transformer tests: coordinates of the repository jars, their paths in
 * Maven layout, lookups into the map build returns, and Javassist readers for the results.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.android.build.api.transform.Format
import com.fyber.fairbid.plugin.example.stubRepository
import java.io.File
import java.util.zip.ZipFile
import javassist.ClassPool
import javassist.CtClass
import javassist.expr.ExprEditor
import javassist.expr.MethodCall

const val APPLOVIN = "com.applovin:applovin-sdk:1.0"
const val FAIRBID = "com.fyber:fairbid-sdk:1.0"
const val IRONSOURCE = "com.ironsource.sdk:mediationsdk:1.0"
const val MINTEGRAL = "com.mbridge.msdk.oversea:mbridge_android_sdk:1.0"
const val UNITYADS = "com.unity3d.ads:unity-ads:1.0"

/** The jar of a dependency as the stand-in repository holds it. */
fun repositoryJar(coordinates: String): File {
    val (group, name, version) = coordinates.split(":")
    // E.g. FAIRBID gives com/fyber/fairbid-sdk/1.0/fairbid-sdk-1.0.jar under stubRepository.
    return File(stubRepository, "${group.replace('.', '/')}/$name/$version/$name-$version.jar")
}

/**
 * getValue throws when the pair is absent, failing the test there.
 */
fun Map<Pair<String, Format>, File>.jar(name: String) = getValue(name to Format.JAR)

fun Map<Pair<String, Format>, File>.classDirectory(name: String) = getValue(name to Format.DIRECTORY)

/** The classes of this jar, by entry name, with their bytes. */
fun File.classes() = ZipFile(this).use { zip ->
    zip.entries().toList().filter { it.name.endsWith(".class") }.associate { it.name to zip.getInputStream(it).readBytes().toList() }
}

fun File.readClass(className: String): CtClass = ClassPool(false).makeClass(File(this, "${className.replace('.', '/')}.class").inputStream())

/** The methods that [method] of this class calls, in order, as "SimpleClassName.method". */
fun CtClass.calls(method: String): List<String> {
    val calls = mutableListOf<String>()
    declaredBehaviors.filter { it.methodInfo.name == method }.forEach {
        // The editor replaces nothing; it only visits each method call, in bytecode order,
        // constructor calls excluded.
        it.instrument(object : ExprEditor() {
            override fun edit(m: MethodCall) {
                calls.add("${m.className.substringAfterLast('.')}.${m.methodName}")
            }
        })
    }
    return calls
}
