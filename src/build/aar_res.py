#!/usr/bin/env python3
"""Library resources for Debian's aapt v1 (build helper, run by pom.xml).

  aar_res.py unpack AAR_DIR OUT_DIR   unpack each AAR's res/ into OUT_DIR/<name>/res, rewritten to what
                                      aapt v1 and the API 29 framework accept; prints the -S arguments
  aar_res.py rclasses AAR_DIR GEN_DIR write the R class of each AAR's package from its R.txt, with the
                                      values aapt gave the same names in GEN_DIR/app/core/R.java

The rewrite: aapt2's <id name> and <macro> become items and values; `format` is dropped from android:
attrs inside declare-styleable (aapt v1 refuses to redefine them); a percent dimen becomes a fraction
item; android:lStar (API 31) lines and qualifiers for API 29 and up are left out, since the framework
that aapt links against is API 29; forward @id/ references in layouts become @+id/. The R classes get
android:lStar back in the styleables whose library code reads it (the runtime framework has it).
"""
import glob
import os
import re
import sys
import zipfile

KEEP_DIR = re.compile(r'^(values|color|drawable|layout|anim|animator|interpolator|xml)(-[a-z0-9+-]+)?$')
LOCALE = re.compile(r'^values-(b\+|[a-z]{2,3}(-r[A-Z]{2})?$)')
NEW_API = re.compile(r'-v(29|[3-9][0-9])$')


def aars(aar_dir):
    for path in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
        yield os.path.basename(path)[:-4], zipfile.ZipFile(path)


def rewrite(text, macros, is_layout):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', text)
    while '@macro/' in text:
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    text = re.sub(r'.*android:lStar.*\n', '', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def dedupe(block):
        seen, out = set(), []
        for line in block.group(0).split('\n'):
            attr = re.search(r'<attr [^>]*?name="([^"]+)"[^>]*/>', line)
            if attr:
                if attr.group(1) in seen:
                    continue
                seen.add(attr.group(1))
            out.append(line)
        return '\n'.join(out)

    text = re.sub(r'<declare-styleable[\s\S]*?</declare-styleable>', dedupe, text)
    if is_layout:
        text = text.replace('"@id/', '"@+id/')
    return text


def unpack(aar_dir, out_dir):
    entries = []
    macros = {}
    for name, aar in aars(aar_dir):
        for entry in aar.namelist():
            parts = entry.split('/')
            if len(parts) != 3 or parts[0] != 'res' or not parts[2]:
                continue
            qualified = parts[1]
            if not KEEP_DIR.match(qualified) or LOCALE.match(qualified) or NEW_API.search(qualified):
                continue
            data = aar.read(entry)
            if entry.endswith('.xml'):
                text = data.decode('utf-8')
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2).strip()
                entries.append((name, qualified, parts[2], text))
            else:
                entries.append((name, qualified, parts[2], data))
    dirs = []
    for name, qualified, file_name, content in entries:
        target = os.path.join(out_dir, name, 'res', qualified)
        os.makedirs(target, exist_ok=True)
        if isinstance(content, str):
            content = rewrite(content, macros, qualified.startswith('layout')).encode('utf-8')
        with open(os.path.join(target, file_name), 'wb') as f:
            f.write(content)
        res_dir = os.path.join(out_dir, name, 'res')
        if res_dir not in dirs:
            dirs.append(res_dir)
    print(' '.join('-S ' + d for d in dirs))


def app_values(gen_dir):
    values = {}
    kind = None
    text = open(os.path.join(gen_dir, 'app', 'core', 'R.java'), encoding='utf-8').read()
    text = re.sub(r'/\*[\s\S]*?\*/', '', text)
    for m in re.finditer(r'public static final class (\w+)|public static final int(\[\])? (\w+)\s*=\s*([^;]+);', text):
        if m.group(1):
            kind = m.group(1)
        else:
            values[(kind, m.group(3))] = re.sub(r'\s+', ' ', m.group(4)).strip()
    return values


LSTAR = 0x0101064e  # android:lStar, API 31; the framework that aapt links against lacks it


def add_lstar(aar_dir, gen_dir):
    """Puts android:lStar back into the styleables whose library code reads it, in every R class that
    aapt wrote, renumbering the indexes of the styleable in attribute id order."""
    names = set()
    for _, aar in aars(aar_dir):
        if 'R.txt' in aar.namelist():
            names.update(re.findall(r'int styleable (\w+)_android_lStar ', aar.read('R.txt').decode('utf-8')))
    for path in glob.glob(os.path.join(gen_dir, '**', 'R.java'), recursive=True):
        text = open(path, encoding='utf-8').read()
        for name in names:
            array = re.search(r'int\[\] %s = \{([^}]*)\}' % name, text)
            if not array or re.search(r'int %s_android_lStar\b' % name, text):
                continue
            ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', array.group(1))]
            new_ids = sorted(ids + [LSTAR])
            text = text[:array.start(1)] + ' ' + ', '.join('0x%08x' % v for v in new_ids) + ' ' + text[array.end(1):]
            at = new_ids.index(LSTAR)
            text = re.sub(r'(int %s_\w+ = )(\d+);' % name,
                          lambda m: m.group(1) + str(int(m.group(2)) + (int(m.group(2)) >= at)) + ';', text)
            text = text.replace(array.group(0).split('=')[0],
                                'int %s_android_lStar = %d;\n        public static final int[] %s ' % (name, at, name), 1)
        open(path, 'w', encoding='utf-8').write(text)


def rclasses(aar_dir, gen_dir):
    add_lstar(aar_dir, gen_dir)
    values = app_values(gen_dir)
    for name, aar in aars(aar_dir):
        if 'R.txt' not in aar.namelist():
            continue
        package = re.search(r'package="([^"]+)"', aar.read('AndroidManifest.xml').decode('utf-8')).group(1)
        kinds = {}
        for line in aar.read('R.txt').decode('utf-8').splitlines():
            parts = line.split(' ', 3)
            if len(parts) < 3:
                continue
            value = values.get((parts[1], parts[2]))
            if value is not None:
                kinds.setdefault(parts[1], []).append((parts[0], parts[2], value))
        if not kinds:
            continue
        out = ['package %s;\n\npublic final class R {\n' % package]
        for kind in sorted(kinds):
            out.append('    public static final class %s {\n' % kind)
            for java_type, field, value in kinds[kind]:
                out.append('        public static %s %s = %s;\n' % (java_type, field, value))
            out.append('    }\n')
        out.append('}\n')
        target = os.path.join(gen_dir, *package.split('.'))
        os.makedirs(target, exist_ok=True)
        with open(os.path.join(target, 'R.java'), 'w', encoding='utf-8') as f:
            f.write(''.join(out))


if __name__ == '__main__':
    {'unpack': unpack, 'rclasses': rclasses}[sys.argv[1]](sys.argv[2], sys.argv[3])
