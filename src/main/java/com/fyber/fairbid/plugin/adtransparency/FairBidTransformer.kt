/*
 * Injects code into mediation-network jars while copying every input of the Android build to its
 * output location. transform builds a fresh Javassist ClassPool from the boot classpath, the
 * referenced inputs and all input jars. It then handles each input's directories and jars in
 * parallel streams that share that pool. For each jar, the first entry of transformers whose TPN
 * info matches runs an injector that writes changed classes to a directory output, and removeFiles
 * gets those classes' jar paths on the copied jar. Any failure goes through handleException, which
 * drops the class directory and copies the jar unchanged.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInvocation
import com.android.build.gradle.BaseExtension
import com.android.build.gradle.internal.pipeline.TransformManager
import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.exceptions.InjectionException
import com.fyber.fairbid.plugin.adtransparency.mediation.AppLovinInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.FairBidInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.IronSourceInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.MintegralInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.UnityAdsInjector
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import com.fyber.fairbid.plugin.adtransparency.utils.removeFiles
import com.fyber.fairbid.plugin.adtransparency.utils.shouldProcess
import com.fyber.fairbid.plugin.adtransparency.utils.toJarPath
import java.io.File
import java.io.IOException
import javassist.CannotCompileException
import javassist.ClassPool
import javassist.CtClass
import javassist.NotFoundException
import org.gradle.api.Project

/**
 * tpnInfoCollector provides, for each MediationNetwork, the info that shouldProcess tests to
 * decide whether a jar belongs to that network.
 */
class FairBidTransformer(
        private val project: Project,
        private val android: BaseExtension,
        private val tpnInfoCollector: TpnInfoCollector
) : Transform() {
    /**
     * setOf keeps insertion order, so find in transform tries APPLOVIN first and UNITYADS last; a
     * jar that matches several networks is handled only by the first. Each lambda gets the shared
     * pool and the jar's class directory and returns the classes it changed.
     */
    private val transformers: Set<Pair<MediationNetwork, (ClassPool, File) -> List<CtClass>>> = setOf(
            MediationNetwork.APPLOVIN to { classPool, classDestination -> AppLovinInjector.transform(classPool, classDestination) },
            MediationNetwork.FAIRBID to { classPool, classDestination -> FairBidInjector.transform(classPool, classDestination) },
            MediationNetwork.IRONSOURCE to { classPool, classDestination -> IronSourceInjector.transform(classPool, classDestination) },
            MediationNetwork.MINTEGRAL to { classPool, classDestination -> MintegralInjector.transform(classPool, classDestination) },
            MediationNetwork.UNITYADS to { classPool, classDestination -> UnityAdsInjector.transform(classPool, classDestination) }
    )

    override fun getName() = "FairBidTransformer"

    override fun getInputTypes(): MutableSet<QualifiedContent.ContentType> {
        return TransformManager.CONTENT_JARS
    }

    /**
     * Without incremental runs every build gets all inputs again, which is why transform wipes the
     * output first.
     */
    override fun isIncremental() = false

    override fun getScopes(): MutableSet<QualifiedContent.ScopeType> {
        // The transform consumes every scope it declares, so an input it did not copy to the
        // output would be missing from later build steps.
        return TransformManager.SCOPE_FULL_PROJECT
    }

    /**
     * Referenced inputs are only read for class lookup in the pool; they are never copied to the
     * output.
     */
    override fun getReferencedScopes(): MutableSet<QualifiedContent.Scope> {
        return mutableSetOf<QualifiedContent.Scope>(QualifiedContent.Scope.PROJECT, QualifiedContent.Scope.SUB_PROJECTS)
    }

    override fun transform(transformInvocation: TransformInvocation) {
        // get external dependencies
        val externalDepsJars = ArrayList<File>()
        val externalDepsDirs = ArrayList<File>()
        // Files of referenced inputs, both jars and directories, are gathered here so they can be
        // added to the pool below.
        transformInvocation.referencedInputs.forEach {
            externalDepsJars.addAll(it.jarInputs.map { jarInput -> jarInput.file })
            externalDepsDirs.addAll(it.directoryInputs.map { directoryInput -> directoryInput.file })
        }

        // Clears outputs left by a previous run, since each run writes everything again.
        transformInvocation.outputProvider.deleteAll()

        // A new pool each run: the default one outlives the build and keeps the classes of old jars.
        val pool = ClassPool(true)
        project.logger.info("$name - Setting up class pool")
        // Javassist's insertClassPath puts each path at the head of the search order, so paths
        // added later are searched first: input jars, then referenced directories and jars, then
        // the boot classpath.
        android.bootClasspath.forEach { boot -> pool.insertClassPath(boot.absolutePath) }
        externalDepsJars.forEach { pool.insertClassPath(it.absolutePath) }
        externalDepsDirs.forEach { pool.insertClassPath(it.absolutePath) }
        // Every jar joins the pool before any injector runs: the hooks call classes of other jars.
        transformInvocation.inputs.forEach { it.jarInputs.forEach { jarInput -> pool.insertClassPath(jarInput.file.absolutePath) } }

        transformInvocation.inputs
                .forEach { transformInput ->
                    transformInput.directoryInputs
                            .parallelStream()
                            .forEach { directoryInput ->
                                try {
                                    project.logger.info("$name - Processing directory $directoryInput")

                                    // Adds the project's own classes to the pool, so injectors
                                    // running on later jars can resolve them.
                                    pool.insertClassPath(directoryInput.file.absolutePath)

                                    val dst = transformInvocation.outputProvider.getContentLocation(
                                            directoryInput.name,
                                            directoryInput.contentTypes,
                                            directoryInput.scopes,
                                            Format.DIRECTORY
                                    )

                                    // Directories are never injected; they are copied as they are,
                                    // replacing existing files.
                                    directoryInput.file.copyRecursively(dst, true)
                                } catch (e: IOException) {
                                    // An I/O error here stops the whole transform, unlike jar
                                    // errors, which fall back to an unchanged copy.
                                    throw RuntimeException(e)
                                }
                            }
                    transformInput.jarInputs
                            .parallelStream()
                            .forEach { jarInput ->
                                project.logger.info("$name - Processing jar $jarInput")

                                // The jar and class-directory locations use the same name, content
                                // types and scopes and differ only in format, so both outputs
                                // belong to this one input.
                                val jarDestination = transformInvocation.outputProvider.getContentLocation(
                                        jarInput.name,
                                        jarInput.contentTypes,
                                        jarInput.scopes,
                                        Format.JAR
                                )

                                val classDestination = transformInvocation.outputProvider.getContentLocation(
                                        jarInput.name,
                                        jarInput.contentTypes,
                                        jarInput.scopes,
                                        Format.DIRECTORY
                                )

                                try {
                                    // find returns null when no network matches, so the let block
                                    // is skipped and the jar is copied unchanged below.
                                    transformers.find { jarInput.shouldProcess(tpnInfoCollector.getTpnInfoFor(it.first)) }?.let {
                                        project.logger.info("$name - Found transformer for ${it.first}")
                                        // The injector writes its modified classes into
                                        // classDestination; their jar paths are passed to
                                        // removeFiles on the jar copy.
                                        val changedFiles = it.second(pool, classDestination).map { ctClass -> ctClass.toJarPath() }
                                        jarInput.file.copyTo(jarDestination, true).removeFiles(changedFiles)
                                        // This label returns from this jar's lambda only, skipping
                                        // the plain copy; the stream goes on with the other jars.
                                        return@forEach
                                    }
                                    jarInput.file.copyTo(jarDestination, true)
                                } catch (e: CannotCompileException) {
                                    // The three catches share one recovery and differ only in the
                                    // logged message; the specific types must come before
                                    // Exception to be reached.
                                    handleException(e, classDestination, jarInput, jarDestination, "$name - Error when injecting code - ${e.message}")
                                } catch (e: NotFoundException) {
                                    handleException(e, classDestination, jarInput, jarDestination, "$name - Error when looking for a class in the transformer - ${e.message}")
                                } catch (e: Exception) {
                                    handleException(e, classDestination, jarInput, jarDestination, "$name - Error in the transformer - ${e.message}")
                                }
                            }
                }
    }

    private fun handleException(e: Exception, classDestination: File, jarInput: JarInput, jarDestination: File, message: String) {
        project.logger.error(message, e)
        // Deleting the class directory drops any classes an injector wrote before it failed.
        classDestination.deleteRecursively()
        // Overwriting replaces a jar copy that may already have been made before the failure, so
        // the output holds the original jar.
        jarInput.file.copyTo(jarDestination, true)
        // Fail the build on transformer errors only when the failIfInjectionProblem property is "true"
        if (project.findProperty("failIfInjectionProblem") == "true")
            throw InjectionException("Error when injecting code", e)
    }
}
