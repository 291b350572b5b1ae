"""Rewrites a copy of a library's res/ so that Debian's aapt (Android 10) can read it:
attributes newer than its framework-res are dropped, <id> becomes <item type="id">, and
<macro> aliases (resolved at build time by newer tools) are put in place of their uses, and
folders for API levels past 29 are left out (their resources fall back to the plain folders)."""
import pathlib, re, shutil, sys

res = pathlib.Path(sys.argv[1])
for d in list(res.iterdir()):
    level = re.search(r'-v(\d+)', d.name)
    if level and int(level.group(1)) > 29:
        shutil.rmtree(d)
files = [f for f in res.rglob('*.xml')]
macros = {}
for f in files:
    if f.parent.name.startswith('values'):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text('utf-8')):
            macros[name] = value.strip()
def dedupe(styleable):
    seen = set()
    def once(attr):
        if attr.group(1) in seen:
            return ''
        seen.add(attr.group(1))
        return attr.group(0)
    return re.sub(r'<attr name="(android:[\w]+)"\s*/>', once, styleable.group(0))

for f in files:
    text = f.read_text('utf-8')
    new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    for _ in range(3):  # a macro may name another macro
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
    new = re.sub(r'\s?android:lStar="[^"]*"|<attr name="android:lStar"\s*/>', '', new)
    new = new.replace('<id name=', '<item type="id" name=')
    if f.parent.name.startswith('layout'):  # an id used before the line that defines it
        new = new.replace('"@id/', '"@+id/')
    if f.parent.name.startswith('values'):  # an attribute named twice in one styleable
        new = re.sub(r'<declare-styleable name="[^"]+">.*?</declare-styleable>', dedupe, new, flags=re.S)
        new = re.sub(r'<attr format="[^"]*" name="(android:\w+)"', r'<attr name="\1"', new)
        new = re.sub(r'(<dimen name="[^"]+">)[\d.]+%(</dimen>)', r'\g<1>0dp\2', new)  # no fraction dimens
        new = re.sub(r'<dimen name="([^"]+)">([\d.]+)</dimen>', r'<item name="\1" type="dimen" format="float">\2</item>', new)
    if new != text:
        f.write_text(new, 'utf-8')
