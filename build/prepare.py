#!/usr/bin/env python3
"""Run by Maven in generate-sources: links the sources that compile into target/java (less
build/excluded.txt), unpacks the AARs' classes, makes their resources readable by Debian's aapt
(v1), links all resources into target/resources.ap_ and writes the R classes."""
import glob, os, re, shutil, subprocess, zipfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.ZenneZo.addwatermark'


def link_sources():
    excluded = [l.split('#')[0].strip() for l in open('build/excluded.txt')]
    excluded = [e for e in excluded if e]
    out = os.path.join(T, 'java')
    shutil.rmtree(out, ignore_errors=True)
    for root, _, files in os.walk('src/main/java'):
        for name in files:
            rel = os.path.relpath(os.path.join(root, name), 'src/main/java')
            if any(rel == e or (e.endswith('/') and rel.startswith(e)) for e in excluded):
                continue
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.abspath(os.path.join(root, name)), os.path.join(out, rel))


def unpack(aar, classes_dir, work):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(work, name)
    stamp = os.path.join(dest, '.stamp')
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar'))
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith('module-info.class') or entry.endswith('/'):
                            continue
                        if entry.startswith('META-INF/') and not entry.endswith('.kotlin_module'):
                            continue
                        z.extract(entry, classes_dir)
        open(stamp, 'w').close()
    return dest


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)', dump))


def fix_xml(text, known, is_values):
    """Rewrites what aapt v1 cannot read in a library's resource file."""
    def drop_unknown(m):
        return m.group(0) if m.group(2) in known else ''
    # framework attributes newer than API 29, in layouts, drawables and colours
    if not is_values:
        text = re.sub(r'android:lStar=', 'app:lStar=', text)
        if 'app:lStar' in text and 'xmlns:app=' not in text:
            text = re.sub(r'(<\w+)', r'\1 xmlns:app="http://schemas.android.com/apk/res-auto"', text, count=1)
        text = re.sub(r'(\s+android:(\w+)="[^"]*")', drop_unknown, text)
        return text.replace('"@id/', '"@+id/')
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    # styles: items naming unknown framework attributes
    text = re.sub(r'(\s*<item name="android:(\w+)"[^>]*>[^<]*</item>)', drop_unknown, text)
    text = re.sub(r'(\s*<item name="android:(\w+)"[^>]*/>)', drop_unknown, text)

    def styleable(m):
        body, seen = m.group(2), set()

        def attr(a):
            name = a.group(1)
            if name in seen or (name.startswith('android:') and name[8:] not in known):
                return ''
            seen.add(name)
            if name.startswith('android:'):
                return re.sub(r'\s+format="[^"]*"', '', a.group(0))
            return a.group(0)
        body = re.sub(r'<attr [^>]*?name="([^"]+)"[^>]*/>', attr, body)
        body = re.sub(r'<attr [^>]*?name="([^"]+)"[^>]*>.*?</attr>',
                      lambda a: attr(a) if '/>' not in a.group(0)[:a.group(0).find('>') + 1] else a.group(0),
                      body, flags=re.S)
        return m.group(1) + body + m.group(3)
    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', styleable, text, flags=re.S)


def library_res(dest, known, work):
    res = os.path.join(dest, 'res')
    if not glob.glob(os.path.join(res, '*', '*')):
        return None
    out = os.path.join(work, os.path.basename(dest), 'res')
    if os.path.exists(out + '.stamp'):
        return out
    shutil.rmtree(out, ignore_errors=True)
    for root, _, files in os.walk(res):
        for name in files:
            src = os.path.join(root, name)
            dst = os.path.join(out, os.path.relpath(src, res))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            if name.endswith('.xml'):
                text = open(src, encoding='utf-8').read()
                is_values = os.path.basename(root).startswith('values')
                open(dst, 'w', encoding='utf-8').write(fix_xml(text, known, is_values))
            else:
                shutil.copy(src, dst)
    open(out + '.stamp', 'w').close()
    return out


def read_symbols(path):
    symbols = {}
    for line in open(path):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_r(package, fields, target_dir):
    lines = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted({t for t, _ in fields}):
        lines.append('  public static final class %s {' % rtype)
        for (t, name), (jtype, value) in sorted(fields.items()):
            if t == rtype:
                value = value.replace('{', '{').strip()
                if jtype == 'int[]':
                    value = 'new int[] ' + value
                lines.append('    public static %s %s = %s;' % (jtype, name, value))
        lines.append('  }')
    lines.append('}')
    path = os.path.join(target_dir, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('\n'.join(lines) + '\n')


def main():
    link_sources()
    classes = os.path.join(T, 'classes')
    test_classes = os.path.join(T, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    work = os.path.join(T, 'aar-unpacked')
    main_aars = sorted(glob.glob(os.path.join(T, 'aar', 'main', '*.aar')))
    main_names = {os.path.basename(a) for a in main_aars}
    for aar in sorted(glob.glob(os.path.join(T, 'aar', 'test', '*.aar'))):
        if os.path.basename(aar) not in main_names:
            unpack(aar, test_classes, work)
    known = framework_attrs()
    libs, res_dirs = [], []
    for aar in main_aars:
        dest = unpack(aar, classes, work)
        res = library_res(dest, known, os.path.join(T, 'aar-res'))
        if res:
            res_dirs.append(res)
        manifest = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.exists(os.path.join(dest, 'R.txt')):
            libs.append((package, os.path.join(dest, 'R.txt')))
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-S', 'src/main/res']
    for res in res_dirs:
        command += ['-S', res]
    if os.path.isdir('src/main/assets'):
        command += ['-A', 'src/main/assets']
    command += ['-J', gen, '--output-text-symbols', T, '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(command, check=True)
    app = read_symbols(os.path.join(T, 'R.txt'))
    packages = {}
    for package, rtxt in libs:
        if package == APP_PACKAGE or os.path.getsize(rtxt) == 0:
            continue
        fields = packages.setdefault(package, {})
        for key in read_symbols(rtxt):
            if key in app:
                fields[key] = app[key]
        # android:lStar is newer than the framework aapt links against: its index is lStar's
        alias = ('styleable', 'ColorStateListItem_android_lStar')
        if alias in read_symbols(rtxt) and alias not in app:
            fields[alias] = app[('styleable', 'ColorStateListItem_lStar')]
    for package, fields in packages.items():
        write_r(package, fields, gen)


main()
