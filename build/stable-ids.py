#!/usr/bin/env python3
"""Prints aapt2 --stable-ids lines for the resource ids that the code holds as numbers.

Each `public static int NAME = 0x7fTTEEEE;` field of a compiled file (build/sources.txt) pins the
resource NAME of type TT to that id. Where two fields hold one id, or one name holds two ids, the
holders of app.securepay.main win and the others are reported on stderr.
"""
import re
import sys

TYPES = {0x01: 'anim', 0x03: 'array', 0x04: 'attr', 0x05: 'bool', 0x06: 'color', 0x07: 'dimen',
         0x08: 'drawable', 0x09: 'id', 0x0c: 'layout', 0x0d: 'menu', 0x0e: 'mipmap', 0x0f: 'plurals',
         0x10: 'raw', 0x11: 'string', 0x12: 'style', 0x14: 'xml'}
FIELD = re.compile(r'public static (?:final )?int (\w+) = (0x7[fF][0-9a-fA-F]{6}|21\d{8});')

fields = []
for line in open('build/sources.txt', encoding='utf-8'):
    path = line.strip()
    if path.endswith('.java') and not path.startswith('#'):
        for m in FIELD.finditer(open(path, encoding='utf-8').read()):
            fields.append((path, m.group(1), int(m.group(2), 0)))

names, ids, out = {}, {}, []
for path, name, value in sorted(fields, key=lambda f: ('/app/securepay/main/' not in f[0], f[2])):
    kind = TYPES.get((value >> 16) & 0xff)
    if kind is None or (kind, name) in names or value in ids:
        if names.get((kind, name)) != value:
            print('stable-ids: %s %s.%s = 0x%08x skipped' % (kind, path, name, value), file=sys.stderr)
        continue
    names[(kind, name)] = ids[value] = value
    out.append('com.oplus.securepay:%s/%s = 0x%08x' % (kind, name, value))
print('\n'.join(sorted(out)))
