#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs onto the class path, rewrites their
resources for Debian's aapt v1, runs aapt over the app's and the libraries' resources (R.java and the
resource apk), copies the compiled source folders (all but the pom's left-out list) and writes the
test_config.properties that Robolectric reads."""
import glob, os, re, shutil, subprocess, sys, zipfile

base, listed = sys.argv[1], ' '.join(sys.argv[2:]).split()
# the pom's left-out list: folders or files of src/main/java; '!path' keeps a path inside a left-out folder
leftout = [l for l in listed if not l.startswith('!')]
kept = [l[1:] for l in listed if l.startswith('!')]
t = os.path.join(base, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack(aar_dir, classes_dir):
    out = []
    for aar in sorted(glob.glob(os.path.join(t, aar_dir, '*.aar'))):
        d = os.path.join(t, 'aar', os.path.basename(aar)[:-4])
        if not os.path.isdir(d):
            zipfile.ZipFile(aar).extractall(d)
            for jar in [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs', '*.jar')):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(os.path.join(t, classes_dir), [n for n in z.namelist() if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
        out.append(d)
    return out


def android_attrs():
    # attrs that framework-res (API 29) knows: aapt v1 refuses the others
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+)', dump))


def rewrite(src, dst, known):
    for root, dirs, files in os.walk(src):
        rel = os.path.relpath(root, src)
        q = re.search(r'-v(\d+)', rel.split(os.sep)[0]) if rel != '.' else None
        if q and int(q.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            p, o = os.path.join(root, f), os.path.join(dst, rel, f)
            if not f.endswith('.xml'):
                shutil.copy(p, o)
                continue
            x = open(p, encoding='utf-8').read()
            x = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', x)
            x = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', x)
            x = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r'\1', x)
            x = re.sub(r'<attr format="[^"]*" (name="android:\w+")', r'<attr \1', x)
            macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', x))
            x = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', x)
            for m, v in macros.items():
                x = x.replace('@macro/' + m, v)
            x = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', x)
            if not rel.startswith('values'):
                x = x.replace('"@id/', '"@+id/')

            def unknown(n):
                return n not in known
            x = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>', lambda m: '' if unknown(m.group(1)) else m.group(0), x)
            x = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: '' if unknown(m.group(1)) else m.group(0), x)
            x = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if unknown(m.group(1)) else m.group(0), x)
            open(o, 'w', encoding='utf-8').write(x)


main_aars = unpack('aars', 'classes')
unpack('aars-test', 'test-classes')
known = android_attrs()
res_dirs, packages = [], []
for d in main_aars:
    res = os.path.join(d, 'res')
    if os.path.isdir(res) and os.listdir(res):
        out = os.path.join(t, 'aar-res', os.path.basename(d))
        if not os.path.isdir(out):
            rewrite(res, out, known)
        res_dirs.append(out)
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
        packages.append(pkg)
gen = os.path.join(t, 'generated-sources', 'r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
       '-S', os.path.join(base, 'src/main/res'), '-A', os.path.join(base, 'src/main/assets')]
for r in res_dirs:
    cmd += ['-S', r]
cmd += ['-I', FRAMEWORK, '-J', gen, '--extra-packages', ':'.join(sorted(set(packages))), '-F', os.path.join(t, 'resources.ap_')]
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode:
    sys.exit('aapt failed:\n' + r.stderr[-20000:])

# the source folders that the build compiles: src/main/java less the pom's left-out list
app = os.path.join(t, 'generated-sources', 'app')
shutil.rmtree(app, ignore_errors=True)
src = os.path.join(base, 'src/main/java')
for root, dirs, files in os.walk(src):
    rel = os.path.relpath(root, src)
    for f in files:
        path = os.path.normpath(os.path.join(rel, f))
        def under(ls):
            return any(path == l or path.startswith(l.rstrip('/') + '/') for l in ls)
        if under(leftout) and not under(kept):
            continue
        os.makedirs(os.path.join(app, rel), exist_ok=True)
        shutil.copy(os.path.join(root, f), os.path.join(app, path))

cfg = os.path.join(t, 'test-classes', 'com', 'android', 'tools')
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % os.path.join(base, 'src/main/AndroidManifest.xml'))
    f.write('android_merged_assets=%s\n' % os.path.join(base, 'src/main/assets'))
    f.write('android_resource_apk=%s\n' % os.path.join(t, 'resources.ap_'))
    f.write('android_custom_package=com.dalnotix.android\n')
