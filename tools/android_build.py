#!/usr/bin/env python3
"""The Android build steps Maven has no plugin for, run by exec-maven-plugin (generate-sources).

Usage: android_build.py <basedir> <framework jar for aapt -I>
Reads target/aar-runtime.txt and target/aar-test.txt (AAR paths from dependency:build-classpath) and
1. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
   target/test-classes), keeping the .kotlin_module files;
2. copies each AAR's res to target/aar-res, rewriting what Debian's aapt (aapt1) rejects;
3. runs aapt: R classes into target/generated-sources/r, compiled resources into target/resources.ap_;
4. generates the ViewBinding classes (tools/viewbinding.py);
5. writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import viewbinding  # noqa: E402

BASE = os.path.abspath(sys.argv[1])
FRAMEWORK = os.path.abspath(sys.argv[2])
TARGET = os.path.join(BASE, "target")
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src/main/res")
ASSETS = os.path.join(BASE, "src/main/assets")
GEN = os.path.join(TARGET, "generated-sources")
APK = os.path.join(TARGET, "resources.ap_")


def read_paths(name):
    path = os.path.join(TARGET, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p.endswith(".aar")]


def key(aar):
    return os.path.basename(aar)[:-4]


def unpack_classes(aar, dest):
    """classes.jar and libs/*.jar of one AAR into dest, once per AAR."""
    stamp = os.path.join(dest, ".aar-" + key(aar))
    if os.path.exists(stamp):
        return
    os.makedirs(dest, exist_ok=True)
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar_file, zipfile.ZipFile(jar_file) as jar:
                    for entry in jar.infolist():
                        n = entry.filename
                        if entry.is_dir() or n == "META-INF/MANIFEST.MF" or re.match(r"META-INF/[^/]+\.(SF|RSA|DSA)$", n):
                            continue
                        jar.extract(entry, dest)
    open(stamp, "w").close()


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
MACRO_REF = re.compile(r"@macro/([A-Za-z0-9_.]+)")
ID_TAG = re.compile(r"<id(\s[^>]*?)\s*/>|<id(\s[^>]*?)>\s*</id>")
ANDROID_ATTR = re.compile(r'<attr\b[^>]*name="android:[^"]*"[^>]*>')
FRACTION_DIMEN = re.compile(r'<dimen\s+name="([^"]+)"\s*>([^<]*%p?\s*)</dimen>')
ID_REF = re.compile(r"@\+?id/([A-Za-z0-9_.]+)")


def fix_values(text):
    """The textual rewrites aapt1 needs in current AAR values files."""
    text = ID_TAG.sub(lambda m: '<item type="id"%s/>' % (m.group(1) or m.group(2)), text)
    text = ANDROID_ATTR.sub(lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
    text = FRACTION_DIMEN.sub(r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return MACRO.sub("", text)


def prepare_aar_res(aars):
    """Rewritten copies of the AARs' res folders, plus a folder declaring every referenced id."""
    out = os.path.join(TARGET, "aar-res")
    fingerprint = "\n".join(aars)
    stamp = os.path.join(out, ".aars")
    dirs = []
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            if any(n.startswith("res/") and not n.endswith("/") for n in z.namelist()):
                dirs.append(os.path.join(out, key(aar)))
    if os.path.exists(stamp) and open(stamp).read() == fingerprint:
        return dirs
    shutil.rmtree(out, ignore_errors=True)
    files = {}
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name.startswith("res/") and not name.endswith("/"):
                    files[os.path.join(out, key(aar), name[4:])] = z.read(name)
    macros = {}
    for data in files.values():
        if b"<macro" in data:
            macros.update(MACRO.findall(data.decode("utf-8")))

    def expand(text):
        for _ in range(10):
            new = MACRO_REF.sub(lambda m: macros[m.group(1)].strip(), text)
            if new == text:
                break
            text = new
        return text

    for path, data in files.items():
        os.makedirs(os.path.dirname(path), exist_ok=True)
        if path.endswith(".xml"):
            text = data.decode("utf-8")
            if "/values" in path:
                text = fix_values(text)
            data = expand(text).encode("utf-8")
        with open(path, "wb") as f:
            f.write(data)
    open(stamp, "w").write(fingerprint)
    return dirs


def write_ids(res_dirs):
    """aapt1 rejects @id/ references to ids declared later: declare every one up front."""
    ids = set()
    for res in res_dirs:
        for root, _, names in os.walk(res):
            for n in names:
                if n.endswith(".xml"):
                    ids.update(ID_REF.findall(open(os.path.join(root, n), encoding="utf-8").read()))
    out = os.path.join(TARGET, "ids-res")
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    body = "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids))
    path = os.path.join(out, "values", "ids.xml")
    text = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s</resources>\n' % body
    if not os.path.exists(path) or open(path).read() != text:
        open(path, "w").write(text)
    return out


def aar_package(aar):
    with zipfile.ZipFile(aar) as z:
        if "R.txt" not in z.namelist() or not z.read("R.txt").strip():
            return None
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
    return re.search(r'package="([^"]+)"', manifest).group(1)


def tree_fingerprint(paths):
    h = hashlib.sha1()
    for top in paths:
        if os.path.isfile(top):
            st = os.stat(top)
            h.update(("%s %d %d\n" % (top, st.st_mtime_ns, st.st_size)).encode())
        for root, dirs, names in os.walk(top):
            dirs.sort()
            for n in sorted(names):
                p = os.path.join(root, n)
                st = os.stat(p)
                h.update(("%s %d %d\n" % (p, st.st_mtime_ns, st.st_size)).encode())
    return h.hexdigest()


def run_aapt(aars, aar_res_dirs, ids_dir):
    r_dir = os.path.join(GEN, "r")
    res_dirs = ([APP_RES] if os.path.isdir(APP_RES) else []) + aar_res_dirs + [ids_dir]
    packages = sorted({p for p in map(aar_package, aars) if p and p != "com.app.veganbowls"})
    inputs = [MANIFEST, FRAMEWORK, ASSETS] + res_dirs
    fingerprint = tree_fingerprint(inputs) + ":".join(packages)
    stamp = os.path.join(TARGET, "aapt.stamp")
    if os.path.exists(APK) and os.path.isdir(r_dir) and os.path.exists(stamp) and open(stamp).read() == fingerprint:
        return
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(packages), "-J", r_dir, "-F", APK]
    result = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    # aapt prints warnings for every library resource; show only the lines that matter.
    lines = [l for l in result.stdout.splitlines() if "rror" in l or (result.returncode and "warning" not in l.lower())]
    if result.returncode != 0:
        sys.stderr.write("\n".join(lines or result.stdout.splitlines()[-40:]) + "\naapt failed\n")
        sys.exit(1)
    open(stamp, "w").write(fingerprint)


def write_test_config():
    assets = ASSETS if os.path.isdir(ASSETS) else os.path.join(TARGET, "empty-assets")
    os.makedirs(assets, exist_ok=True)
    d = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=com.app.veganbowls\n" % (APK, MANIFEST, assets))


def main():
    runtime = read_paths("aar-runtime.txt")
    test_only = [a for a in read_paths("aar-test.txt") if a not in runtime]
    for aar in runtime:
        unpack_classes(aar, os.path.join(TARGET, "classes"))
    for aar in test_only:
        unpack_classes(aar, os.path.join(TARGET, "test-classes"))
    aar_res = prepare_aar_res(runtime)
    ids = write_ids(([APP_RES] if os.path.isdir(APP_RES) else []) + aar_res)
    run_aapt(runtime, aar_res, ids)
    viewbinding.generate(APP_RES, os.path.join(GEN, "viewbinding"), "com.app.veganbowls",
                         os.path.join(BASE, "src/main/java/com/app/veganbowls/databinding"))
    write_test_config()


if __name__ == "__main__":
    main()
