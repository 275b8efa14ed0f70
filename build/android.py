#!/usr/bin/env python3
"""Build steps that Maven has no plugin for (called by exec-maven-plugin).

  android.py libs TARGET      unpack the AARs copied to TARGET/aars: their classes into TARGET/classes, their res/
                              adapted to Debian's aapt2 (Android 10); link them with src/main/res into R sources
                              (TARGET/r), the resource apk (TARGET/app.ap_) and Robolectric's test_config.properties.
  android.py sources TARGET   copy the sources of src/main/java that are in the build into TARGET/src: every file
                              but those listed in README.md under "Out of the build".
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.obvarex.android.mytracks"


def unpack_classes(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith("/") or (n.startswith("META-INF/") and not n.endswith(".kotlin_module")) or n.endswith("module-info.class"):
                continue
            z.extract(n, dest)


def adapt_res(res):
    """Debian's aapt2 knows no <macro>, no android:lStar and no system_* colours (all newer than API 29)."""
    macros = {}
    files = []
    for d, _, names in os.walk(res):
        for n in names:
            if n.endswith(".xml"):
                files.append(os.path.join(d, n))
    for f in files:
        text = open(f, encoding="utf-8").read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[m.group(1)] = m.group(2).strip()
    for f in files:
        text = open(f, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)
        new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        new = re.sub(r'\s+android:lStar="[^"]*"', "", new)
        new = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", new)
        new = re.sub(r"@android:color/system_[A-Za-z0-9_]+", "#FF808080", new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def run(cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(" ".join(cmd[:3]) + "...\n" + r.stdout + r.stderr)
        sys.exit(r.returncode)


def libs(target):
    classes = os.path.join(target, "classes")
    work = os.path.join(target, "aar")
    flat = os.path.join(target, "flat")
    for d in (work, flat, os.path.join(target, "r")):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    packages, flats = [], []
    for aar in sorted(os.listdir(os.path.join(target, "aars"))):
        name = aar[:-4]
        out = os.path.join(work, name)
        with zipfile.ZipFile(os.path.join(target, "aars", aar)) as z:
            z.extractall(out)
        libdir = os.path.join(out, "libs")
        for jar in ["classes.jar"] + ["libs/" + j for j in (sorted(os.listdir(libdir)) if os.path.isdir(libdir) else [])]:
            if os.path.exists(os.path.join(out, jar)):
                unpack_classes(os.path.join(out, jar), classes)
        rtxt = os.path.join(out, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
            adapt_res(os.path.join(out, "res"))
            zf = os.path.join(flat, name + ".zip")
            run(["aapt2", "compile", "--dir", os.path.join(out, "res"), "-o", zf])
            flats.append(zf)
    app_res = os.path.join(ROOT, "src", "main", "res")
    zf = os.path.join(flat, "app.zip")
    run(["aapt2", "compile", "--dir", app_res, "-o", zf])
    flats.append(zf)
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(target, "app.ap_")
    packages.append("com.obvarex.android.libcommonsv7")  # the app's own common library (FeedbackFragment)
    cmd = ["aapt2", "link", "--auto-add-overlay", "--extra-packages", ":".join(sorted(set(packages))),
           "--java", os.path.join(target, "r"), "--manifest", manifest, "-I", FRAMEWORK, "-o", apk]
    for f in flats:
        cmd += ["-R", f]
    run(cmd)
    tools = os.path.join(classes, "com", "android", "tools")
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, "test_config.properties"), "w") as p:
        p.write("android_merged_manifest=%s\n" % manifest)
        p.write("android_resource_apk=%s\n" % apk)
        p.write("android_merged_assets=%s\n" % os.path.join(ROOT, "src", "main", "assets"))
        p.write("android_custom_package=%s\n" % APP_PACKAGE)


def out_of_build():
    """The paths (relative to src/main/java) listed in README.md's "Out of the build" section."""
    text = open(os.path.join(ROOT, "README.md"), encoding="utf-8").read()
    section = text.split("## Out of the build", 1)[1].split("\n## ", 1)[0]
    return re.findall(r"^- `([^`]+(?:\.java|\.kt|/))`", section, re.M)


def sources(target):
    src = os.path.join(ROOT, "src", "main", "java")
    dest = os.path.join(target, "src")
    shutil.rmtree(dest, ignore_errors=True)
    excluded = out_of_build()
    for d, _, names in os.walk(src):
        for n in names:
            rel = os.path.relpath(os.path.join(d, n), src)
            if not n.endswith((".java", ".kt")) or any(rel == e or e.endswith("/") and rel.startswith(e)
                                                      for e in excluded):
                continue
            os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(d, n), os.path.join(dest, rel))


if __name__ == "__main__":
    {"libs": libs, "sources": sources}[sys.argv[1]](os.path.abspath(sys.argv[2]))
