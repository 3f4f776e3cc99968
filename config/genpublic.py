#!/usr/bin/env python3
"""Regenerates res/values/public.xml and res/values/ids.xml from what res/ ships, pinned to nfl09/R.java."""
import os, re, sys, xml.etree.ElementTree as ET
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
rjava = open(os.path.join(root, 'src/main/java/com/renravel/nfl09/R.java')).read()
table = {}
cls = None
for line in rjava.splitlines():
    m = re.search(r'class (\w+)', line)
    if m and m.group(1) != 'R':
        cls = m.group(1)
    m = re.search(r'int (\w+)=(0x[0-9a-fA-F]+);', line)
    if m and cls:
        table.setdefault(cls, {})[m.group(1)] = m.group(2)
res = os.path.join(root, 'res')
found = {}  # type -> set(names)
ids = set()
declared_ids = set()
def add(t, n):
    found.setdefault(t, set()).add(n)
for d in sorted(os.listdir(res)):
    dp = os.path.join(res, d)
    t = d.split('-')[0]
    for f in sorted(os.listdir(dp)):
        fp = os.path.join(dp, f)
        if f.endswith('.xml'):
            txt = open(fp, encoding='utf-8').read()
            ids.update(re.findall(r'@\+id/(\w+)', txt))
        if t != 'values':
            add(t, f.split('.')[0])
            continue
        if f in ('public.xml', 'ids.xml'):
            continue
        for el in ET.parse(fp).getroot():
            name = el.get('name')
            tag = el.tag
            if tag == 'declare-styleable':
                for a in el:
                    if a.tag == 'attr' and ':' not in a.get('name') and (a.get('format') or len(a)):
                        add('attr', a.get('name'))
                continue
            if tag in ('string-array', 'integer-array', 'array'):
                tag = 'array'
            elif tag == 'item':
                tag = el.get('type')
            elif tag == 'plurals':
                tag = 'plurals'
            if tag == 'id':
                declared_ids.add(name)
            add(tag, name)
ids_in_r = sorted(i for i in ids | declared_ids if i in table.get('id', {}))
add_ids = [i for i in ids_in_r if i not in declared_ids]
with open(os.path.join(res, 'values', 'ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in add_ids:
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write('</resources>\n')
for i in ids_in_r:
    add('id', i)
missing = []
with open(os.path.join(res, 'values', 'public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Generated: pins each shipped resource to its id in the given R.java. -->\n<resources>\n')
    for t in sorted(found):
        for n in sorted(found[t]):
            v = table.get(t, {}).get(n)
            if v is None:
                missing.append(t + '/' + n)
                continue
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, v))
    out.write('</resources>\n')
unused_ids = sorted(i for i in ids if i not in table.get('id', {}))
if missing: print('not in R (not pinned):', ' '.join(missing))
if unused_ids: print('@+id not in R:', ' '.join(unused_ids))
