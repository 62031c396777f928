#!/usr/bin/env python3
"""Maven generate-sources step: AAR libraries onto the class path, resources through Debian's aapt.

Arguments: the framework-res.apk to link against, then the first-commit files kept out of the build
(paths under src/main/java). Copies src/main/java (less those) and stubs/ to target/, unpacks each AAR
(Jetifier first where it still uses android.support.*) into target/classes or, test-only, target/test-classes,
and runs aapt, which writes R for the app, each library with resources, and com.sjm.baozi.
"""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
FRAMEWORK = sys.argv[1]
EXCLUDES = set(" ".join(sys.argv[2:]).split())


def copy_sources(src, dst, excludes=()):
    shutil.rmtree(dst, ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if rel in excludes:
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(src, rel), os.path.join(dst, rel))


def needs_jetifier(aar):
    with zipfile.ZipFile(aar) as z:
        if "classes.jar" not in z.namelist():
            return False
        import io
        with zipfile.ZipFile(io.BytesIO(z.read("classes.jar"))) as c:
            return any(b"android/support/" in c.read(n) for n in c.namelist() if n.endswith(".class"))


def jetify(aars):
    todo = []
    out = os.path.join(TARGET, "aars-jetified")
    os.makedirs(out, exist_ok=True)
    result = {}
    for a in aars:
        dest = os.path.join(out, os.path.basename(a))
        result[a] = dest
        if not os.path.exists(dest):
            todo += [a, dest]
    if todo:
        cp = os.pathsep.join(os.path.join(TARGET, "jetifier", j) for j in os.listdir(os.path.join(TARGET, "jetifier")))
        subprocess.check_call(["java", "-cp", cp, os.path.join(BASE, "build", "Jetify.java")] + todo)
    return result


def fix_res(res):
    """aapt v1 reads older syntax than these libraries ship."""
    for root, _, files in os.walk(res):
        for f in files:
            p = os.path.join(root, f)
            if not f.endswith(".xml"):
                continue
            s = open(p, encoding="utf-8").read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', t)
            t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', t)
            if os.sep + "layout" in root:
                t = re.sub(r'="@id/', '="@+id/', t)
            if t != s:
                open(p, "w", encoding="utf-8").write(t)


def unpack(aar, name, classes_dir):
    dest = os.path.join(TARGET, "aar", name)
    stamp = os.path.join(dest, ".unpacked")
    key = "%d %d" % (os.path.getsize(aar), os.path.getmtime(aar))
    fresh = not os.path.exists(stamp) or open(stamp).read() != key
    if fresh:
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        fix_res(os.path.join(dest, "res"))
        open(stamp, "w").write(key)
    jars = [os.path.join(dest, "classes.jar")]
    libs = os.path.join(dest, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for j in jars:
        if os.path.exists(j):
            with zipfile.ZipFile(j) as z:
                for n in z.namelist():
                    if n.endswith((".class", ".kotlin_module")) and (fresh or not os.path.exists(os.path.join(classes_dir, n))):
                        z.extract(n, classes_dir)
    return dest


def main():
    copy_sources(os.path.join(BASE, "src", "main", "java"), os.path.join(TARGET, "src-main"), EXCLUDES)
    copy_sources(os.path.join(BASE, "stubs"), os.path.join(TARGET, "src-stubs"))
    main_aars = sorted(os.listdir(os.path.join(TARGET, "aars")))
    test_aars = [a for a in sorted(os.listdir(os.path.join(TARGET, "aars-test"))) if a not in main_aars]
    paths = {a: os.path.join(TARGET, "aars", a) for a in main_aars}
    paths.update({a: os.path.join(TARGET, "aars-test", a) for a in test_aars})
    old = [p for p in paths.values() if "refresh-" in os.path.basename(p) and needs_jetifier(p)]
    paths.update({os.path.basename(k): v for k, v in jetify(old).items()})
    classes = os.path.join(TARGET, "classes")
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], ["com.sjm.baozi"]
    for a in main_aars:
        dest = unpack(paths[a], a[:-4], classes)
        rtxt = os.path.join(dest, "R.txt")
        if os.path.isdir(os.path.join(dest, "res")) and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            res_dirs.append(os.path.join(dest, "res"))
            pkg = re.search(r'package="([^"]+)"', open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read())
            packages.append(pkg.group(1))
    test_classes = os.path.join(TARGET, "test-classes")
    os.makedirs(test_classes, exist_ok=True)
    for a in test_aars:
        unpack(paths[a], a[:-4], test_classes)
    gen = os.path.join(TARGET, "generated-sources", "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(BASE, "src", "main", "res")]
    for r in res_dirs:
        cmd += ["-S", r]
    assets = os.path.join(BASE, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", gen, "--extra-packages", ":".join(sorted(set(packages))), "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.check_call(cmd)


if __name__ == "__main__":
    main()
