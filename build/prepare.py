#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, takes the
pull-to-refresh apklib's sources and res, pins every resource to the id that the committed R.java
gives it (values/public.xml), runs Debian's aapt, and checks that aapt's R agrees with R.java."""
import glob, os, re, subprocess, sys, zipfile

root, target = sys.argv[1], sys.argv[2]
r_java = os.path.join(root, "src/main/java/com/callatec/arrow/R.java")
app_res = os.path.join(root, "src/main/res")
lib_res = os.path.join(target, "libres")
gen_src = os.path.join(target, "generated-sources/lib")
aapt_gen = os.path.join(target, "aapt-gen")
pin_res = os.path.join(target, "pin/res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
LIB_PACKAGES = {"net.simonvt.menudrawer", "com.handmark.pulltorefresh.library"}


def unzip_classes(aar_dir, out):
    for aar in glob.glob(os.path.join(aar_dir, "**/*.aar"), recursive=True):
        with zipfile.ZipFile(aar) as z:
            if "classes.jar" not in z.namelist():
                continue
            jar_path = os.path.join(target, "aar-jars", os.path.basename(aar) + ".jar")
            os.makedirs(os.path.dirname(jar_path), exist_ok=True)
            with open(jar_path, "wb") as f:
                f.write(z.read("classes.jar"))
            with zipfile.ZipFile(jar_path) as jar:
                for name in jar.namelist():
                    if not name.startswith("META-INF") and not name.endswith("/"):
                        jar.extract(name, out)
            if "res/" in {n[:4] for n in z.namelist()} and aar.split(os.sep)[-3] == "menudrawer":
                for name in z.namelist():
                    if name.startswith("res/") and not name.endswith("/"):
                        z.extract(name, os.path.join(lib_res, "menudrawer"))


def unpack_apklib():
    for apklib in glob.glob(os.path.join(target, "aars/main/**/*.apklib"), recursive=True):
        with zipfile.ZipFile(apklib) as z:
            for name in z.namelist():
                if name.endswith("/"):
                    continue
                if name.startswith("res/"):
                    z.extract(name, os.path.join(lib_res, "pulltorefresh"))
                elif name.startswith("src/") and "/extras/" not in name and "WebView" not in name:
                    data = z.read(name)
                    out = os.path.join(gen_src, name[4:])
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, "wb") as f:
                        f.write(data)


def read_r(text):
    """{(type, name): value} for the int fields, and {name: [ints]} for the styleable arrays."""
    fields, arrays, kind = {}, {}, None
    for line in text.splitlines():
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+);", line)
        if m:
            fields[(kind, m.group(1))] = int(m.group(2), 0)
    for m in re.finditer(r"public static final int\[\] (\w+) = (?:new int\[\] )?\{([^}]*)\}", text):
        arrays[m.group(1)] = [int(v, 0) for v in re.findall(r"0x[0-9a-fA-F]+|\d+", m.group(2))]
    return fields, arrays


def existing(res_dirs):
    """Resources that the res folders define, as {(type, name)}, and the ids they create."""
    found, ids = set(), set()
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, "*/*")):
            folder = os.path.basename(os.path.dirname(path)).split("-")[0]
            base = os.path.basename(path).split(".")[0]
            text = open(path, encoding="utf-8", errors="ignore").read() if path.endswith(".xml") else ""
            ids.update(re.findall(r"@\+id/(\w+)", text))
            if folder != "values":
                found.add((folder, base))
                continue
            for tag, name in re.findall(r"<(string|color|dimen|style|attr|item|string-array|integer-array|array|integer|bool|drawable)\s[^>]*?name=\"([\w.]+)\"", text):
                if tag == "item":
                    t = re.search(r"<item\s[^>]*type=\"(\w+)\"[^>]*name=\"%s\"|<item\s[^>]*name=\"%s\"[^>]*type=\"(\w+)\"" % (re.escape(name), re.escape(name)), text)
                    if not t:
                        continue
                    tag = t.group(1) or t.group(2)
                tag = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                if not name.startswith("android:"):
                    found.add((tag, name.replace(".", "_")))
            for name in re.findall(r"<(?:enum|flag)\s[^>]*name=\"(\w+)\"", text):
                ids.add(name)
    return found, ids


def main():
    unzip_classes(os.path.join(target, "aars/main"), os.path.join(target, "classes"))
    unzip_classes(os.path.join(target, "aars/test"), os.path.join(target, "test-classes"))
    unpack_apklib()
    fields, arrays = read_r(open(r_java, encoding="utf-8").read())
    res_dirs = [app_res] + sorted(glob.glob(os.path.join(lib_res, "*/res")))
    found, ids = existing(res_dirs)
    styles = {name.replace(".", "_"): name for _, name in re.findall(r"<(style)\s[^>]*name=\"([\w.]+)\"", "".join(
        open(p, encoding="utf-8").read() for d in res_dirs for p in glob.glob(os.path.join(d, "values*/*.xml"))))}
    lines = []
    for (kind, name), value in sorted(fields.items(), key=lambda kv: kv[1]):
        if kind == "styleable":
            continue
        if kind == "id":
            if name not in ids and ("id", name) not in found:
                continue
            if ("id", name) not in found:
                lines.append('  <item type="id" name="%s"/>' % name)
        elif (kind, name) not in found:
            continue
        real = styles.get(name, name) if kind == "style" else name
        lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, real, value))
    os.makedirs(os.path.join(pin_res, "values"), exist_ok=True)
    with open(os.path.join(pin_res, "values/public.xml"), "w", encoding="utf-8") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(lines))
    os.makedirs(aapt_gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
           "-S", pin_res, "-S", app_res]
    for d in res_dirs[1:]:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK, "-J", aapt_gen, "-F", os.path.join(target, "resources.ap_"),
            "--extra-packages", ":".join(sorted(LIB_PACKAGES))]
    subprocess.run(cmd, check=True)
    made, made_arrays = read_r(open(os.path.join(aapt_gen, "com/callatec/arrow/R.java"), encoding="utf-8").read())
    wrong = ["%s.%s" % k for k, v in made.items() if fields.get(k) != v]
    wrong += ["styleable.%s" % k for k, v in made_arrays.items() if arrays.get(k) != v]
    if wrong:
        sys.exit("aapt's R differs from src/main/java/com/callatec/arrow/R.java: " + ", ".join(sorted(wrong)))
    for package in LIB_PACKAGES:
        rel = package.replace(".", "/") + "/R.java"
        os.makedirs(os.path.dirname(os.path.join(gen_src, rel)), exist_ok=True)
        with open(os.path.join(aapt_gen, rel), encoding="utf-8") as src, open(os.path.join(gen_src, rel), "w", encoding="utf-8") as out:
            out.write(src.read())


main()
