"""Build step run by Maven (generate-sources): prepare.py BUILD [EXCLUDED_LIST].

0. Unpacks each AAR that Maven copied to BUILD/aars: its res/ for aapt, its classes.jar into
   BUILD/classes (emptied first), which Maven puts on the compile and test class paths (Maven puts no AAR there).
1. Copies src/main/java into BUILD/src, leaving out the files listed in build/excluded.txt or the
   list given (paths relative to src/main/java): the files that do not compile yet; likewise stubs/
   into BUILD/stubs and src/test/java into BUILD/test-src (entries "stubs/...", "src/test/java/...").
2. Runs Debian's aapt over src/main/res and the res/ of every unpacked AAR: it writes R.java
   for the manifest's package, each AAR's package and each package whose code names an R,
   and BUILD/resources.ap_, the resource package that Robolectric loads.
"""
import io, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
build = sys.argv[1]
java = os.path.join(root, "src/main/java")
src = os.path.join(build, "src")

excluded = set()
with open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(root, "build/excluded.txt")) as f:
    for line in f:
        line = line.strip()
        if line and not line.startswith("#"):
            excluded.add(line)

aars = os.path.join(build, "aars")
classes = os.path.join(build, "classes")
shutil.rmtree(classes, ignore_errors=True)  # no stale classes of files taken out of the build
for name in sorted(os.listdir(aars)):
    if name.endswith(".aar"):
        with zipfile.ZipFile(os.path.join(aars, name)) as z:
            if not os.path.isdir(os.path.join(aars, name[:-4])):
                z.extractall(os.path.join(aars, name[:-4]))
            if "classes.jar" in z.namelist():
                with zipfile.ZipFile(io.BytesIO(z.read("classes.jar"))) as c:
                    c.extractall(classes, [n for n in c.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])

shutil.rmtree(src, ignore_errors=True)
stubs = os.path.join(build, "stubs")
for tree, copy in (("stubs", stubs), ("src/test/java", os.path.join(build, "test-src"))):
    shutil.rmtree(copy, ignore_errors=True)
    if os.path.isdir(os.path.join(root, tree)):
        shutil.copytree(os.path.join(root, tree), copy,
                        ignore=lambda d, names: [n for n in names if os.path.relpath(os.path.join(d, n), root) in excluded])
packages = set()
r_use = re.compile(r"(^|[^.\w])R\.(id|string|layout|drawable|color|dimen|style|attr|styleable|raw|array|integer|bool|xml|anim|menu|font|plurals|mipmap|animator|interpolator)\b", re.M)
for d, _, files in os.walk(java):
    for name in files:
        path = os.path.join(d, name)
        rel = os.path.relpath(path, java)
        if rel in excluded:
            continue
        out = os.path.join(src, rel)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        shutil.copyfile(path, out)
        if name.endswith((".kt", ".java")):
            text = open(path, encoding="utf-8", errors="replace").read()
            packages.update(re.findall(r"^import ([\w.]+)\.R;?\s*$", text, re.M))
            packages.update(p for p in re.findall(r"\b((?:[a-z]\w*\.)+?[a-z]\w*)\.R\.[a-z]+\b", text) if p != "android")
            if r_use.search(text):
                m = re.search(r"^package ([\w.]+)", text, re.M)
                if m:
                    packages.add(m.group(1))

# Resources: the app's own res/ first, then each AAR's (values <id name=".."/> rewritten for aapt v1).
res_dirs = [os.path.join(root, "src/main/res")]
for name in sorted(n for n in os.listdir(aars) if not n.endswith(".aar")):
    manifest = os.path.join(aars, name, "AndroidManifest.xml")
    if os.path.exists(manifest):
        m = re.search(r'package="([\w.]+)"', open(manifest).read())
        if m:
            packages.add(m.group(1))
    res = os.path.join(aars, name, "res")
    if os.path.isdir(res):
        for d, _, files in os.walk(res):
            for f in files:
                if f.endswith(".xml") and os.path.basename(d).startswith("values"):
                    p = os.path.join(d, f)
                    t = open(p, encoding="utf-8").read()
                    t2 = re.sub(r"<id name=", '<item type="id" name=', t)
                    if t2 != t:
                        open(p, "w", encoding="utf-8").write(t2)
        res_dirs.append(res)

manifest = os.path.join(root, "src/main/AndroidManifest.xml")
main_pkg = re.search(r'package="([\w.]+)"', open(manifest).read()).group(1)
packages.discard(main_pkg)
gen = os.path.join(build, "generated-sources/r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
       "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen,
       "-F", os.path.join(build, "resources.ap_"), "--extra-packages", ":".join(sorted(packages))]
for r in res_dirs:
    cmd += ["-S", r]
assets = os.path.join(root, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
subprocess.run(cmd, check=True)
