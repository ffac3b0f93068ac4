// Run by kotlin-maven-plugin (goal "script", phase initialize), after Maven has resolved the dependencies.
//
// Maven resolves AAR dependencies, transitive ones included, but leaves them off every class path:
// an .aar keeps its classes in an inner classes.jar and Maven's handler for the unknown type "aar"
// says "not added to class path". For every AAR in the resolved set this script
//   - unpacks the AAR once into target/aar-exploded/<groupId>.<artifactId>-<version>/
//   - re-points the Maven artifact at that classes.jar, with a handler that says "added to class path".
// From then on project.compileClasspathElements / testClasspathElements, which kapt, kotlinc, javac
// and surefire read, hold the AARs in their own scopes (androidx.test:monitor stays test-only).
// Jars under an AAR's libs/ are added as extra artifacts of the same scope.
// It also writes target/aar-exploded/main-aars.txt (the non-test AAR folders, in Maven's
// dependency order) for build-tools/android-prep.sh, which runs aapt over their res/.
// Kotlin metadata newer than this Kotlin compiler reads (its own minor version + 1): kotlinc and kapt reject
// such META-INF/*.kotlin_module files outright, even when no class of that jar is used. This script removes
// them from android-all (SDK 35's framework bundles a kotlin-stdlib 1.9 under renamed packages; compiled
// against from a copy in target/android-jar/) and from test-only AARs (androidx.test:monitor 1.8.0, which
// Robolectric brings). A main AAR with too-new metadata is left alone: kotlinc then names it, and its version
// must go down.
import org.apache.maven.artifact.Artifact
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.resolver.filter.ArtifactFilter
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.jetbrains.kotlin.maven.ExecuteKotlinScriptMojo
import java.io.DataInputStream
import java.io.File
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile

val mojo = ExecuteKotlinScriptMojo.INSTANCE
val project = mojo.project
val root = File(project.build.directory, "aar-exploded")
root.mkdirs()

fun handler(type: String) = DefaultArtifactHandler(type).apply {
    extension = type
    language = "java"
    isAddedToClasspath = true
}

fun unpack(aar: File, dir: File) {
    val stamp = File(dir, ".unpacked-from")
    if (stamp.isFile && stamp.readText() == "${aar.path}:${aar.lastModified()}") return
    dir.deleteRecursively()
    dir.mkdirs()
    ZipFile(aar).use { zip ->
        for (e in zip.entries()) {
            if (e.isDirectory) continue
            val out = File(dir, e.name)
            require(out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) { "bad entry ${e.name} in $aar" }
            out.parentFile.mkdirs()
            zip.getInputStream(e).use { input -> out.outputStream().use { input.copyTo(it) } }
        }
    }
    stamp.writeText("${aar.path}:${aar.lastModified()}")
}

// the newest Kotlin metadata this plugin's compiler reads (the script runs on the plugin's own kotlin-stdlib)
val readable = KotlinVersion(KotlinVersion.CURRENT.major, KotlinVersion.CURRENT.minor + 1, 99)

fun moduleVersion(bytes: ByteArray): KotlinVersion {
    val input = DataInputStream(bytes.inputStream())
    val v = IntArray(input.readInt()) { input.readInt() }
    return KotlinVersion(v.getOrElse(0) { 0 }, v.getOrElse(1) { 0 }, v.getOrElse(2) { 0 })
}

/** names of the META-INF/x.kotlin_module entries of [jar] that this compiler would reject */
fun tooNewModules(jar: File): List<String> = ZipFile(jar).use { zip ->
    zip.entries().asSequence()
        .filter { it.name.startsWith("META-INF/") && it.name.endsWith(".kotlin_module") }
        .filter { e -> moduleVersion(zip.getInputStream(e).use { it.readBytes() }) > readable }
        .map { it.name }.toList()
}

fun deleteEntries(jar: File, names: List<String>) =
    FileSystems.newFileSystem(jar.toPath(), null as ClassLoader?).use { fs -> names.forEach { Files.delete(fs.getPath(it)) } }

// Maven resolves all scopes the build needs once, but shows each mojo only the artifacts of the
// scopes it asked for (this one asked for compile): widen the filter to see the test ones too.
// The Artifact objects are shared, so the changes below reach every later mojo.
project.setArtifactFilter(ArtifactFilter { true })
val all = LinkedHashSet<Artifact>(project.artifacts)
val mainAars = mutableListOf<String>()
val extra = mutableListOf<Artifact>()
var count = 0
for (a in all) {
    if (a.type != "aar") continue
    val aarFile = a.file ?: error("AAR ${a.id} is not resolved")
    val dir = File(root, "${a.groupId}.${a.artifactId}-${a.version}")
    unpack(aarFile, dir)
    val classes = File(dir, "classes.jar")
    require(classes.isFile) { "no classes.jar in ${a.id}" }
    if (a.scope == "test") {
        val newer = tooNewModules(classes)
        if (newer.isNotEmpty()) {
            deleteEntries(classes, newer)
            mojo.log.info("aar-classpath: removed $newer (Kotlin metadata > $readable) from ${a.id}")
        }
    }
    a.file = classes
    a.setArtifactHandler(handler("aar"))
    File(dir, "libs").listFiles { f -> f.name.endsWith(".jar") }?.sorted()?.forEach { jar ->
        extra += DefaultArtifact(a.groupId, "${a.artifactId}-libs-${jar.nameWithoutExtension}", a.version,
            a.scope, "jar", null, handler("jar")).apply { file = jar }
    }
    if (a.scope != "test") mainAars += dir.path
    count++
}
// android-all: a copy without the too-new module files, made once per clean build (zipfs copies the other
// 70,000 entries as they are, about 1 s). Robolectric does not use this artifact: it loads its SDK jar from
// the local repository itself.
for (a in all) {
    if (a.groupId != "org.robolectric" || a.artifactId != "android-all") continue
    val src = a.file ?: error("${a.id} is not resolved")
    val dst = File(project.build.directory, "android-jar/${src.nameWithoutExtension}-compile.jar")
    val stamp = File(dst.path + ".from")
    val key = "${src.path}:${src.lastModified()}:${src.length()}"
    if (dst.isFile && stamp.isFile && stamp.readText() == key) { a.file = dst; continue }
    val newer = tooNewModules(src)
    if (newer.isEmpty()) continue
    dst.parentFile.mkdirs()
    Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING)
    deleteEntries(dst, newer)
    stamp.writeText(key)
    a.file = dst
    mojo.log.info("aar-classpath: ${a.id} -> ${dst.name}, without $newer (Kotlin metadata > $readable)")
}
if (extra.isNotEmpty()) project.setResolvedArtifacts(all + extra)
File(root, "main-aars.txt").writeText(mainAars.joinToString("\n", postfix = "\n"))
mojo.log.info("aar-classpath: $count AARs on the class path (${mainAars.size} main, ${count - mainAars.size} test-only)")

// The source set: src/main/java less the files that build-tools/left-out.txt names (one path a line, its reason
// after '#'), plus the stand-ins of outside SDKs in stubs/app. The build compiles a tree of links to those files.
val base = project.basedir
val javaRoot = File(base, "src/main/java")
val listed = File(base, "build-tools/left-out.txt").readLines()
    .map { it.substringBefore('#').trim() }.filter { it.isNotEmpty() }.toSet()
listed.filterNot { File(base, it).isFile }.forEach { mojo.log.warn("left-out.txt names $it, which does not exist") }
val buildSrc = File(project.build.directory, "build-src")
buildSrc.deleteRecursively()
var linked = 0
javaRoot.walkTopDown().filter { it.isFile }.forEach { f ->
    val rel = f.relativeTo(base).invariantSeparatorsPath
    if (rel in listed) return@forEach
    val link = File(buildSrc, f.relativeTo(javaRoot).path)
    link.parentFile.mkdirs()
    Files.createSymbolicLink(link.toPath(), f.toPath())
    linked++
}
project.compileSourceRoots.remove(javaRoot.path)
project.addCompileSourceRoot(buildSrc.path)
File(base, "stubs/app").takeIf { it.isDirectory }?.let { project.addCompileSourceRoot(it.path) }
mojo.log.info("sources: $linked files of src/main/java in the build, ${listed.size} left out (build-tools/left-out.txt)")
