// Android build step for a plain Maven build (run by gmavenplus in the 'initialize' phase).
//  1. Resolves the full dependency graph of all declared dependencies itself (Gradle semantics:
//     highest version wins; AAR or JAR chosen per artifact, since many AndroidX POMs omit
//     <type>aar</type>), unpacks every AAR (classes.jar, libs/*.jar, res/, R.txt, manifest) into
//     target/android/aar/ and replaces the project's resolved artifacts with plain jars, so kapt,
//     kotlinc, javac and surefire all see them.
//  2. Runs aapt (v1) over the app's res (+ a public.xml generated from the checked-in R.java) and
//     every AAR's res: writes target/android/resources.ap_ and the library R classes
//     (target/generated-sources/android-r, added as a compile source root).
//  3. Writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency as ADep
import org.eclipse.aether.graph.Exclusion
import org.eclipse.aether.artifact.DefaultArtifact as AArt
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager
import org.apache.maven.artifact.versioning.VersionRange
import org.apache.maven.artifact.DefaultArtifact as MArt
import java.util.zip.ZipFile
import groovy.xml.XmlSlurper

def t0 = System.currentTimeMillis()
def container = session.container
RepositorySystem repoSystem = container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def remote = project.remoteProjectRepositories
def copyDir = { File from, File to ->
    from.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def dest = new File(to, from.toPath().relativize(f.toPath()).toString())
        dest.parentFile.mkdirs()
        java.nio.file.Files.copy(f.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
    }
}
def target = new File(project.build.directory)
def androidDir = new File(target, 'android')
androidDir.mkdirs()

// ---------------------------------------------------------------- 1. dependency graph
def ext = { String type -> type == 'aar' ? 'aar' : 'jar' }
def isWildcard = { e -> e.groupId == '*' && e.artifactId == '*' }
def toADep = { d ->
    def excl = d.exclusions.findAll { !isWildcard(it) }.collect { new Exclusion(it.groupId, it.artifactId, '*', '*') }
    new ADep(new AArt(d.groupId, d.artifactId, d.classifier ?: '', ext(d.type), d.version), d.scope ?: 'compile', d.optional as Boolean, excl)
}
def roots = project.dependencies.findAll { it.scope != 'system' }.collect(toADep)
def baseManaged = (project.dependencyManagement?.dependencies ?: []).findAll { it.type != 'pom' }.collect { d ->
    new ADep(new AArt(d.groupId, d.artifactId, d.classifier ?: '', ext(d.type), d.version), '')
}

def rawSession = new DefaultRepositorySystemSession(repoSession)
rawSession.setDependencyGraphTransformer(null)   // keep every version: we pick the highest ourselves

def scopeRank = [compile: 3, provided: 2, test: 1]
def collectOnce = { Map pins ->
    def req = new CollectRequest()
    req.setRepositories(remote)
    roots.each { req.addDependency(it) }
    def managed = []
    pins.each { ga, v ->
        def (g, a) = ga.split(':')
        managed << new ADep(new AArt(g, a, '', 'jar', v), '')
        managed << new ADep(new AArt(g, a, '', 'aar', v), '')
    }
    def pinned = pins.keySet()
    managed.addAll(baseManaged.findAll { !pinned.contains(it.artifact.groupId + ':' + it.artifact.artifactId) })
    req.setManagedDependencies(managed)
    def root = repoSystem.collectDependencies(rawSession, req).root
    def info = [:]   // ga -> [versions:Set, exts:Set, scope:String, order:int]
    def seen = new HashSet()
    def order = 0
    def visit
    visit = { node, String scope ->
        def key = System.identityHashCode(node) + '/' + scope
        if (!seen.add(key)) return
        def art = node.artifact
        def ga = art.groupId + ':' + art.artifactId
        def i = info.computeIfAbsent(ga) { [versions: new HashSet(), exts: new HashSet(), scope: scope, order: order++] }
        i.versions << art.version
        i.exts << art.extension
        if (scopeRank[scope] > scopeRank[i.scope]) i.scope = scope
        node.children.each { visit(it, scope) }
    }
    // breadth-first over direct deps so 'order' follows declaration order
    root.children.each { c ->
        def s = c.dependency.scope
        def eff = s == 'test' ? 'test' : s == 'provided' ? 'provided' : 'compile'
        visit(c, eff)
    }
    info
}

// versions in <dependencyManagement> (incl. imported BOMs) are forced, as in Maven;
// for everything else the highest version seen in the graph wins, as in Gradle
def forced = [:]
(project.dependencyManagement?.dependencies ?: []).findAll { it.type != 'pom' }.each { forced[it.groupId + ':' + it.artifactId] = it.version }
def pins = [:]
def info = null
def constraintCache = [:]
for (int round = 0; round < 8; round++) {
    info = collectOnce(pins)
    // Gradle-published AndroidX POMs carry Gradle's dependency constraints (e.g. "collection must
    // be at least 1.4.4 when collection-jvm 1.4.4 is present") as <dependencyManagement>; honour
    // them for artifacts that are in the graph, as Gradle does
    info.each { ga, i ->
        if (!ga.startsWith('androidx.')) return
        def (g, a) = ga.split(':')
        def v = pins[ga] ?: i.versions.max { new ComparableVersion(it) }
        def key = "$ga:$v"
        def cons = constraintCache[key]
        if (cons == null) {
            try {
                cons = repoSystem.readArtifactDescriptor(repoSession, new ArtifactDescriptorRequest(new AArt(g, a, '', 'pom', v), remote, null))
                        .managedDependencies.collect { [it.artifact.groupId + ':' + it.artifact.artifactId, it.artifact.version] }
            } catch (Exception e) { cons = [] }
            constraintCache[key] = cons
        }
        cons.each { cga, cv -> if (info.containsKey(cga) && !cv.startsWith('[')) info[cga].versions << cv }
    }
    def newPins = [:]
    info.each { ga, i ->
        newPins[ga] = forced[ga] ?: i.versions.max { new ComparableVersion(it) }
    }
    if (newPins == pins) break
    pins = newPins
}

def localRepo = repoSession.localRepository.basedir
def packagingOf = { g, a, v ->
    def pom = new File(localRepo, repoSession.localRepositoryManager.getPathForLocalArtifact(new AArt(g, a, '', 'pom', v)))
    if (!pom.isFile()) return null
    def m = (pom.getText('UTF-8') =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/)
    m.find() ? m.group(1) : 'jar'
}
def resolveFile = { g, a, v, List exts ->
    for (e in exts) {
        try {
            return repoSystem.resolveArtifact(repoSession, new ArtifactRequest(new AArt(g, a, '', e, v), remote, null)).artifact.file
        } catch (org.eclipse.aether.resolution.ArtifactResolutionException ignored) { }
    }
    return null
}
def hasClasses = { File jar ->   // false for Kotlin-multiplatform metadata jars (no JVM classes)
    def z = new ZipFile(jar)
    try {
        z.entries().find { it.name.endsWith('.class') } != null || z.getEntry('META-INF/kotlin-project-structure-metadata.json') == null
    } finally { z.close() }
}

def aarRoot = new File(androidDir, 'aar')
def unpack = { File aar, File out ->
    def stamp = new File(out, '.stamp')
    def stampText = aar.absolutePath + ':' + aar.length() + ':' + aar.lastModified()
    if (stamp.isFile() && stamp.text == stampText) return
    out.deleteDir()
    out.mkdirs()
    def z = new ZipFile(aar)
    try {
        z.entries().each { e ->
            if (e.isDirectory()) return
            def n = e.name
            if (n == 'classes.jar' || n == 'R.txt' || n == 'AndroidManifest.xml' || n.startsWith('res/') || n.startsWith('assets/') || (n.startsWith('libs/') && n.endsWith('.jar'))) {
                def f = new File(out, n)
                f.parentFile.mkdirs()
                z.getInputStream(e).withStream { ins -> f.withOutputStream { it << ins } }
            }
        }
    } finally { z.close() }
    stamp.text = stampText
}

def handlers = container.lookup(ArtifactHandlerManager)
def jarHandler = handlers.getArtifactHandler('jar')
def newArtifacts = new LinkedHashSet()
def aars = []   // [ga, dir]
def mkArtifact = { g, a, v, scope, File f, String classifier ->
    def art = new MArt(g, a, VersionRange.createFromVersion(v), scope, 'jar', classifier, jarHandler)
    art.setFile(f)
    art.setResolved(true)
    newArtifacts << art
}
def unresolved = []
info.sort { it.value.order }.each { ga, i ->
    def (g, a) = ga.split(':')
    def v = pins[ga]
    def packaging = packagingOf(g, a, v)
    if (packaging == 'pom' && !i.exts.contains('aar')) return
    def exts = (i.exts.contains('aar') || packaging == 'aar') ? ['aar', 'jar'] : ['jar', 'aar']
    def f = resolveFile(g, a, v, exts)
    if (f == null) { unresolved << "$ga:$v"; return }
    if (f.name.endsWith('.aar')) {
        def out = new File(aarRoot, "$g/$a-$v")
        unpack(f, out)
        aars << [ga: ga, dir: out]
        def classes = new File(out, 'classes.jar')
        if (classes.isFile() && hasClasses(classes)) mkArtifact(g, a, v, i.scope, classes, null)
        new File(out, 'libs').listFiles()?.sort()?.each { lib -> mkArtifact(g, a, v, i.scope, lib, 'aarlib-' + lib.name.replace('.jar', '')) }
    } else if (hasClasses(f)) {
        mkArtifact(g, a, v, i.scope, f, null)
    }
}
if (unresolved) log.warn("android.groovy: could not resolve: " + unresolved)
project.setResolvedArtifacts(newArtifacts)
log.info("android.groovy: ${newArtifacts.size()} class path jars from ${info.size()} artifacts (${aars.size()} AARs) in ${System.currentTimeMillis() - t0} ms")
new File(androidDir, 'classpath.txt').text = newArtifacts.collect { "${it.groupId}:${it.artifactId}:${it.version}:${it.scope} ${it.file}" }.join('\n') + '\n'

// ---------------------------------------------------------------- 2. resources
def t1 = System.currentTimeMillis()
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def appPackage = (manifest.text =~ /package="([^"]+)"/)[0][1]
def appResSrc = new File(project.basedir, 'src/main/res')
def appRes = new File(androidDir, 'app-res')
appRes.deleteDir()
copyDir(appResSrc, appRes)

// public.xml from the checked-in R.java, so aapt gives the app's resources exactly those ids
def rJava = new File(project.basedir, 'src/main/java/' + appPackage.replace('.', '/') + '/R.java')
def checkedInIds = [:]   // "type/field" -> id
if (rJava.isFile()) {
    def type = null
    rJava.eachLine { line ->
        def c = (line =~ /static final class (\w+)/)
        if (c.find()) type = c.group(1)
        def f = (line =~ /static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;/)
        if (type && type != 'styleable' && f.find()) checkedInIds["$type/${f.group(1)}"] = f.group(2)
    }
    // R field names map '.' and '-' to '_': recover real names from the app's res
    def realNames = [:]
    appResSrc.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def dirType = f.parentFile.name.split('-')[0]
        if (dirType == 'values') {
            def xml = new XmlSlurper().parse(f)
            xml.children().each { n ->
                def t = n.name() == 'item' ? n.@type.text() : n.name() == 'string-array' || n.name() == 'integer-array' ? 'array' : n.name() == 'declare-styleable' ? null : n.name()
                if (t) realNames["$t/${n.@name.text().replaceAll(/[.\-:]/, '_')}"] = n.@name.text()
                if (n.name() == 'declare-styleable') n.children().each { at -> if (!at.@name.text().startsWith('android:')) realNames["attr/${at.@name.text()}"] = at.@name.text() }
            }
        } else {
            def base = f.name.replaceFirst(/\.9\.png$|\.[^.]+$/, '')
            realNames["$dirType/$base"] = base
        }
    }
    def sb = new StringBuilder('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    checkedInIds.each { k, id ->
        def (t, field) = k.split('/')
        def name = realNames[k]
        if (name == null) { log.warn("android.groovy: R.$t.$field has no resource in src/main/res, not pinned"); return }
        sb << "  <public type=\"$t\" name=\"$name\" id=\"$id\"/>\n"
    }
    sb << '</resources>\n'
    new File(appRes, 'values').mkdirs()
    new File(appRes, 'values/public.xml').text = sb.toString()
}

// AAR res: copied so that references to framework attributes aapt's framework-res (API 29)
// does not know (e.g. android:lStar, API 31) can be dropped.
def frameworkRes = session.userProperties.getProperty('android.frameworkRes') ?: project.properties['android.frameworkRes']
def aapt = session.userProperties.getProperty('android.aapt') ?: project.properties['android.aapt']
def prop = { String k -> session.userProperties.getProperty(k) ?: project.properties.getProperty(k) }
def unknownFrameworkAttrs = (prop('android.stripFrameworkAttrs') ?: '').split(',').findAll { it } as Set
def libResDirs = []
def extraPackages = new LinkedHashSet()
def libResRoot = new File(androidDir, 'lib-res')
aars.each { m ->
    def rtxt = new File(m.dir, 'R.txt')
    def man = new File(m.dir, 'AndroidManifest.xml')
    if (rtxt.isFile() && rtxt.length() > 0 && man.isFile()) {
        def p = (man.text =~ /package="([^"]+)"/)
        if (p.find() && p.group(1) != appPackage) extraPackages << p.group(1)
    }
    def res = new File(m.dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        def out = new File(libResRoot, m.ga.replace(':', '/'))
        def stamp = new File(out, '.stamp')
        def st = new File(m.dir, ".stamp").text + ":sanitize-v2:" + unknownFrameworkAttrs.join(',')
        if (!(stamp.isFile() && stamp.text == st)) {
            out.deleteDir()
            copyDir(res, new File(out, 'res'))
            new File(out, 'res').eachFileRecurse(groovy.io.FileType.FILES) { f ->
                if (!f.name.endsWith('.xml')) return
                def txt = f.getText('UTF-8')
                def orig = txt
                // aapt2-only shorthand that aapt v1 rejects
                txt = txt.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                txt = txt.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
                unknownFrameworkAttrs.each { a ->
                    txt = txt.replaceAll(/<attr name="android:$a"\s*\/>/, '')
                    txt = txt.replaceAll(/\s+android:$a="[^"]*"/, '')
                    txt = txt.replaceAll(/<item name="android:$a">[^<]*<\/item>/, '')
                }
                if (txt != orig) f.setText(txt, 'UTF-8')
            }
            stamp.text = st
        }
        libResDirs << new File(out, 'res')
    }
}

def rGenTmp = new File(androidDir, 'r-tmp')
rGenTmp.deleteDir(); rGenTmp.mkdirs()
def apk = new File(androidDir, 'resources.ap_')
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.absolutePath, '-I', frameworkRes,
           '-S', appRes.absolutePath] + libResDirs.collectMany { ['-S', it.absolutePath] } +
          ['-F', apk.absolutePath, '-J', rGenTmp.absolutePath, '--non-constant-id']
if (extraPackages) cmd += ['--extra-packages', extraPackages.join(':')]
def appAssets = new File(project.basedir, 'src/main/assets')
if (appAssets.isDirectory()) cmd += ['-A', appAssets.absolutePath]
new File(androidDir, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def aaptOut = proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + aaptOut)
if (aaptOut.trim()) log.debug(aaptOut)

// the app package's R.java is checked in: check that aapt agrees with it, then drop the generated one
def rGen = new File(target, 'generated-sources/android-r')
rGen.deleteDir()
def genAppR = new File(rGenTmp, appPackage.replace('.', '/') + '/R.java')
if (rJava.isFile()) {
    def gen = [:]
    def type = null
    genAppR.eachLine { line ->
        def c = (line =~ /static final class (\w+)/)
        if (c.find()) type = c.group(1)
        def f = (line =~ /static int (\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;/)
        if (type && f.find()) gen["$type/${f.group(1)}"] = f.group(2)
    }
    def bad = checkedInIds.findAll { k, v -> gen[k] != null && Integer.decode(gen[k]) != Integer.decode(v) }
    if (bad) throw new RuntimeException("aapt ids differ from checked-in R.java: " + bad.collect { k, v -> "$k R.java=$v aapt=${gen[k]}" })
    genAppR.delete()
}
copyDir(rGenTmp, rGen)
project.addCompileSourceRoot(rGen.absolutePath)

// ---------------------------------------------------------------- 3. sources and kapt input
// Only the files not named in build/excluded.txt (globs relative to the app package folder) are
// built: they are mirrored into target/android/main-src. kapt must not see the checked-in Room
// output (javac would report 'duplicate class' when Room generates it again): kapt gets a second
// mirror without those files.
def mainJava = new File(project.basedir, 'src/main/java')
def pkgDir = new File(mainJava, appPackage.replace('.', '/'))
def fs = java.nio.file.FileSystems.default
def excluded = []
def exclFile = new File(project.basedir, 'build/excluded.txt')
// a line starting with '!' takes files back in; as in .gitignore, the last matching line decides
if (exclFile.isFile()) exclFile.eachLine { l -> l = l.replaceFirst(/#.*/, '').trim(); if (l) excluded << [!l.startsWith('!'), fs.getPathMatcher('glob:' + l.replaceFirst(/^!/, ''))] }
def mainSrc = new File(androidDir, 'main-src')
def kaptSrc = new File(androidDir, 'kapt-src')
mainSrc.deleteDir(); kaptSrc.deleteDir()
def hidden = []
def skipped = 0
mainJava.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = mainJava.toPath().relativize(f.toPath()).toString()
    if (f.toPath().startsWith(pkgDir.toPath())) {
        def relPkg = pkgDir.toPath().relativize(f.toPath())
        def last = excluded.findAll { it[1].matches(relPkg) }
        if (last && last[-1][0]) { skipped++; return }
    }
    def dest = new File(mainSrc, rel)
    dest.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), dest.toPath())
    if (f.name.endsWith('_Impl.java')) { hidden << rel; return }   // checked-in Room output
    dest = new File(kaptSrc, rel)
    dest.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), dest.toPath())
}
log.info("android.groovy: ${skipped} source files left out by build/excluded.txt")
if (hidden) log.info("android.groovy: hidden from kapt (checked-in Room output): " + hidden)
// kapt compiles all compile source roots: use the kapt mirror until kapt has run
// (the 'drop-generated-duplicates' execution in the pom swaps in main-src after it)
project.compileSourceRoots.remove(mainJava.absolutePath)
project.addCompileSourceRoot(kaptSrc.absolutePath)

// ---------------------------------------------------------------- 4. Robolectric test config
def cfgDir = new File(androidDir, 'test-config/com/android/tools')
cfgDir.mkdirs()
def props = new Properties()
props.setProperty('android_merged_manifest', manifest.absolutePath)
props.setProperty('android_resource_apk', apk.absolutePath)
props.setProperty('android_custom_package', appPackage)
new File(cfgDir, 'test_config.properties').withWriter { props.store(it, 'written by build/android.groovy') }
log.info("android.groovy: aapt with ${libResDirs.size()} library res dirs, ${extraPackages.size()} R packages in ${System.currentTimeMillis() - t1} ms")
