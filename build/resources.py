#!/usr/bin/env python3
"""Resource step of the Maven build (run by the pom at generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
class path (target/classes), rewrites their resources for Debian's aapt (v1), links them with
src/main/res against Debian's framework-res.apk, writes R for the app and for each library
package, BuildConfig, and Robolectric's com/android/tools/test_config.properties.
Usage: resources.py BASEDIR VERSION_CODE VERSION_NAME BASE_URL
"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.telbefen.user'


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit('%s failed:\n%s%s' % (cmd[0], r.stdout[-6000:], r.stderr[-6000:]))
    return r.stdout


def framework_attrs():
    out = run('aapt', 'dump', 'resources', FRAMEWORK)
    return set(re.findall(r'android:attr/(\w+):', out))


def unpack(aar, dest, classes):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                j.extractall(classes, [n for n in j.namelist() if not n.startswith('META-INF/versions/')])


def keep_dir(name):
    parts = name.split('-')[1:]
    for p in parts:
        m = re.fullmatch(r'v(\d+)', p)
        if m and int(m.group(1)) > 29:
            return False
        if re.fullmatch(r'[a-z]{2,3}|b\+.*|r[A-Z]{2}', p):  # translations are left out
            return False
    return True


def rewrite_values(text, fw_attrs):
    text = re.sub(r'<id\s+name=', '<item type="id" name=', text)
    text = re.sub(r'<macro\s+name="[^"]*">.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<dimen\s+(name="[^"]*")>\s*(-?[\d.]+%p?)\s*</dimen>',
                  r'<item type="fraction" \1>\2</item>', text)

    def styleable(m):
        seen, out = set(), []
        for a in re.finditer(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', re.sub(r'<!--.*?-->', '', m.group(2), flags=re.S), re.S):
            tag = a.group(0)
            name = re.search(r'name="([^"]+)"', tag).group(1)
            if name in seen:
                continue
            seen.add(name)
            if name.startswith('android:'):
                if name[8:] in fw_attrs:
                    tag = re.sub(r'\s+format="[^"]*"', '', tag)
                else:
                    tag = '<attr name="android_%s" format="float"/>' % name[8:]
            out.append(tag)
        return m.group(1) + '\n'.join(out) + m.group(3)
    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', styleable, text, flags=re.S)


def rewrite_res(src, dest, rtxt, fw_attrs):
    macros, fractions = {}, set()
    for f in glob.glob(os.path.join(src, 'values*', '*.xml')):
        for m in re.finditer(r'<macro\s+name="([^"]*)">(.*?)</macro>', open(f, encoding='utf-8').read(), re.S):
            macros[m.group(1)] = m.group(2).strip()
        fractions.update(re.findall(r'<dimen\s+name="([^"]*)">\s*-?[\d.]+%p?\s*</dimen>', open(f, encoding='utf-8').read()))
    while any('@macro/' in v for v in macros.values()):
        macros = {k: re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], v) for k, v in macros.items()}
    for d in sorted(os.listdir(src)):
        if not keep_dir(d):
            continue
        os.makedirs(os.path.join(dest, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            s, t = os.path.join(src, d, f), os.path.join(dest, d, f)
            if f.endswith('.xml'):
                text = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), ''), open(s, encoding='utf-8').read())
                text = re.sub(r'@dimen/(\w+)', lambda m: ('@fraction/' if m.group(1) in fractions else '@dimen/') + m.group(1), text)
                open(t, 'w', encoding='utf-8').write(rewrite_values(text, fw_attrs) if d.startswith('values') else text)
            else:
                shutil.copy(s, t)
    ids = sorted(set(re.findall(r'^int id (\w+) ', rtxt, re.M)))
    if ids:
        os.makedirs(os.path.join(dest, 'values'), exist_ok=True)
        with open(os.path.join(dest, 'values', 'aar_ids.xml'), 'w') as out:
            out.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in ids))


def library_r(package, rtxt, app):
    """R of a library package: the names of its R.txt, the values of the app's R.txt."""
    types = {}
    for line in rtxt.splitlines():
        m = re.match(r'(int(?:\[\])?) (\w+) (\w+) ', line)
        if not m:
            continue
        kind, typ, name = m.groups()
        value = app.get((typ, name))
        if value is None:
            value = '{}' if kind == 'int[]' else '0'
        types.setdefault(typ, []).append('public static %s %s = %s;' % (kind, name, value))
    body = ''.join('public static final class %s {\n%s\n}\n' % (t, '\n'.join(f)) for t, f in types.items())
    return 'package %s;\npublic final class R {\n%s}\n' % (package, body)


def main():
    base, version_code, version_name, base_url = sys.argv[1:5]
    target = os.path.join(base, 'target')
    classes, work = os.path.join(target, 'classes'), os.path.join(target, 'aar')
    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(classes, exist_ok=True)
    fw_attrs = None
    libs = []
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(work, name)
        if not os.path.exists(os.path.join(dest, '.done')):
            shutil.rmtree(dest, ignore_errors=True)
            unpack(aar, os.path.join(dest, 'aar'), classes)
            if os.path.isdir(os.path.join(dest, 'aar', 'res')):
                fw_attrs = fw_attrs or framework_attrs()
                rtxt = open(os.path.join(dest, 'aar', 'R.txt')).read()
                rewrite_res(os.path.join(dest, 'aar', 'res'), os.path.join(dest, 'res'), rtxt, fw_attrs)
            open(os.path.join(dest, '.done'), 'w').close()
        manifest = open(os.path.join(dest, 'aar', 'AndroidManifest.xml'), encoding='utf-8').read()
        rfile = os.path.join(dest, 'aar', 'R.txt')
        libs.append((re.search(r'package="([^"]+)"', manifest).group(1),
                     os.path.join(dest, 'res'), open(rfile).read() if os.path.exists(rfile) else ''))

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    assets = os.path.join(target, 'assets')
    os.makedirs(assets, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M',
           os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), '-I', FRAMEWORK,
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for _, res, _ in libs:
        if os.path.isdir(res):
            cmd += ['-S', res]
    cmd += ['-A', assets, '-F', os.path.join(target, 'resources.ap_'), '-J', gen,
            '--output-text-symbols', target, '--min-sdk-version', '24', '--target-sdk-version', '34']
    run(*cmd)
    app = {}
    for line in open(os.path.join(target, 'R.txt')):
        m = re.match(r'int(?:\[\])? (\w+) (\w+) (.*)$', line.strip())
        if m:
            app[(m.group(1), m.group(2))] = m.group(3)
    for package, _, rtxt in libs:
        if rtxt and package != PACKAGE:
            d = os.path.join(gen, *package.split('.'))
            os.makedirs(d, exist_ok=True)
            open(os.path.join(d, 'R.java'), 'w').write(library_r(package, rtxt, app))
    open(os.path.join(gen, 'BuildConfig.java'), 'w').write(
        'package %s;\npublic final class BuildConfig {\n'
        '    public static final boolean DEBUG = false;\n'
        '    public static final String APPLICATION_ID = "%s";\n'
        '    public static final int VERSION_CODE = %s;\n'
        '    public static final String VERSION_NAME = "%s";\n'
        '    public static final String BASE_URL = "%s";\n}\n' % (PACKAGE, PACKAGE, version_code, version_name, base_url))
    sources = glob.glob(os.path.join(gen, '**', '*.java'), recursive=True)
    digest = hashlib.sha1(b''.join(open(s, 'rb').read() for s in sorted(sources))).hexdigest()
    stamp = os.path.join(target, 'r-classes.sha1')
    if not (os.path.exists(stamp) and open(stamp).read() == digest
            and os.path.exists(os.path.join(classes, *PACKAGE.split('.'), 'R.class'))):
        run('javac', '-nowarn', '-encoding', 'UTF-8', '-d', classes, *sources)
        open(stamp, 'w').write(digest)

    tools = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                  'android_custom_package=%s\n' % (os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
                                                    os.path.join(target, 'resources.ap_'), assets, PACKAGE))


if __name__ == '__main__':
    main()
