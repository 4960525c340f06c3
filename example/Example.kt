/*
 * Drives the plugin end to end without a real Gradle build. main splits its arguments and passes
 * them to build. build creates a throwaway project, applies the Android plugin and then this
 * plugin, and adds repositories and dependencies. It then drives evaluation by hand so AGP creates
 * its variants, and invokes the registered transform once over every resolved jar plus the app
 * class folder. The output provider records each location the transform asks for, and build
 * returns those that exist for main or the tests to inspect with Javassist.
 */
package com.fyber.fairbid.plugin.example

import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Status
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformOutputProvider
import com.android.build.gradle.BaseExtension
import com.android.build.gradle.internal.pipeline.IntermediateFolderUtils
import com.android.build.gradle.internal.pipeline.TransformInvocationBuilder
import com.android.build.gradle.internal.pipeline.TransformManager
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile
import javassist.ClassPool
import kotlin.system.exitProcess
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder

/**
 * Plays the part of a user's Gradle build with AGP: an app project that applies the plugin by id,
 * resolves its dependencies, then runs the transform that the plugin registered.
 *
 * Arguments: dependencies as group:name:version, further Maven repository folders, and project
 * properties as -Pname=value.
 */
fun main(args: Array<String>) {
    val (properties, rest) = args.partition { it.startsWith("-P") }
    // An argument that names an existing directory is a repository; anything else, including a
    // mistyped path, is taken as a group:name:version coordinate.
    val (repositories, dependencies) = rest.partition { File(it).isDirectory }
    // Names and values split at the first =, so -Pa=b=c sets a to b=c, and a repeated name keeps
    // its last value. Any failure prints its trace and exits with status 1, so getOrThrow only
    // returns outputs.
    val outputs = runCatching { build(
            dependencies,
            repositories.map { File(it) },
            properties.associate { it.removePrefix("-P").substringBefore("=") to it.substringAfter("=") }
    ) }.onFailure { it.printStackTrace(); exitProcess(1) }.getOrThrow()
    outputs.forEach { (input, file) ->
        println("${input.second} ${input.first} -> $file")
        // walk on a jar yields only the jar itself, whose name doesn't end in .class, so only
        // class-folder outputs list their classes.
        file.walk().filter { it.name.endsWith(".class") }.forEach { classFile ->
            val ctClass = ClassPool(false).makeClass(classFile.inputStream())
            // constantValue is non-null only for constant static final fields, e.g.
            // SDK_PLUGIN_VERSION=3.27.0 on com.fyber.FairBid.
            val constants = ctClass.declaredFields.mapNotNull { field -> field.constantValue?.let { "${field.name}=$it" } }
            println("    ${ctClass.name} calls ${ctClass.refClasses.filter { it.contains(".interceptors.") }.sorted()} $constants")
        }
        if (file.isFile) ZipFile(file).use { println("    ${it.size()} entries") }
    }
    exitProcess(0)
}

/** The stand-in SDK jars in a Maven layout, the Android SDK stand-in and the app's classes, as the Maven build lays them out. */
val stubRepository = File("target/stub-repo").absoluteFile
/**
 * Resolved against the working directory, so the process and the tests must run from the folder
 * that holds target.
 */
val androidSdk = File("target/android-sdk").absoluteFile
val appClasses = File("target/stubs/app").absoluteFile

/**
 * Builds the app and returns each output of the transform, keyed by input name and format.
 */
fun build(dependencies: List<String>, repositories: List<File> = emptyList(), properties: Map<String, String> = emptyMap()): Map<Pair<String, Format>, File> {
    // A fresh directory per call keeps builds in one JVM from sharing project files or transform
    // outputs.
    val projectDir = Files.createTempDirectory(File("target").absoluteFile.toPath(), "app").toFile()
    File(projectDir, "local.properties").writeText("sdk.dir=${androidSdk.path}\n")
    val project = ProjectBuilder.builder().withProjectDir(projectDir).build()
    project.gradle.startParameter.isOffline = true
    // Set before either plugin is applied, e.g. failIfInjectionProblem=true.
    properties.forEach { (name, value) -> project.extensions.extraProperties.set(name, value) }
    project.plugins.apply("com.android.application")
    // Must come after the Android plugin: FairBidPlugin.apply looks up BaseExtension with
    // getByType, which throws when it is absent.
    project.plugins.apply("com.fyber.fairbid.plugin")
    val android = project.extensions.getByType(BaseExtension::class.java)
    android.compileSdkVersion(33)
    android.namespace = "com.example.app"
    (listOf(stubRepository) + repositories).forEach { repository ->
        project.repositories.maven {
            it.url = repository.toURI()
            it.metadataSources { sources -> sources.mavenPom(); sources.artifact() }
        }
    }
    dependencies.forEach { project.dependencies.add("implementation", it) }
    // Evaluated as Gradle does, but without its own beforeEvaluate step, which needs module jars
    // that the one-jar Gradle runtime lacks. AGP creates its variants after evaluation.
    (project as ProjectInternal).state.apply {
        toBeforeEvaluate()
        toEvaluate()
        toAfterEvaluate()
        project.projectEvaluationBroadcaster.afterEvaluate(project, this)
        configured()
    }

    // AGP resolves the runtime class path, and hands each jar on named by its component id.
    val jars = project.configurations.getByName("releaseRuntimeClasspath").incoming.artifacts.map {
        // For a module the display name is group:name:version, so tests look outputs up by
        // coordinates such as FAIRBID.
        Input(it.id.componentIdentifier.displayName, it.file, QualifiedContent.Scope.EXTERNAL_LIBRARIES)
    }
    val app = Input("app", appClasses, QualifiedContent.Scope.PROJECT)
    val transformInput = object : TransformInput {
        override fun getJarInputs() = jars
        override fun getDirectoryInputs() = listOf(app)
    }

    val transform = android.transforms.first { it.name == "FairBidTransformer" }
    val outputRoot = File(projectDir, "build/intermediates/transforms/${transform.name}/release")
    val folders = IntermediateFolderUtils(outputRoot, transform.outputTypes, transform.scopes, false)
    // Sorted by input name, then format, so output order is stable; asking twice for one pair
    // keeps the last location.
    val outputs = sortedMapOf<Pair<String, Format>, File>(compareBy({ it.first }, { it.second }))
    val outputProvider = object : TransformOutputProvider {
        override fun deleteAll() {
            outputRoot.deleteRecursively()
        }

        override fun getContentLocation(name: String, types: MutableSet<QualifiedContent.ContentType>, scopes: MutableSet<in QualifiedContent.Scope>, format: Format): File {
            return folders.getContentLocation(name, types, scopes, format).also { outputs[name to format] = it }
        }
    }
    transform.transform(TransformInvocationBuilder(null).addInputs(listOf(transformInput)).addOutputProvider(outputProvider).build())
    // Locations handed out but never written are dropped here; tests read a missing (name,
    // DIRECTORY) pair as that jar not being split into classes.
    return outputs.filterValues { it.exists() }
}

/** A jar or a class folder, handed to the transform as AGP hands it. */
internal class Input(private val name: String, private val file: File, private val scope: QualifiedContent.Scope) : JarInput, DirectoryInput {
    override fun getName() = name
    override fun getFile() = file
    override fun getContentTypes() = TransformManager.CONTENT_CLASS
    override fun getScopes() = mutableSetOf(scope)
    override fun getStatus() = Status.NOTCHANGED
    override fun getChangedFiles() = emptyMap<File, Status>()
}
