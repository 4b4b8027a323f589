#!/usr/bin/env python3
"""Builds the app's resources with Debian's aapt: R for the app (and the in-tree pl.zalnozo parts), each AAR
library's R from its R.txt with the app's values, the resource apk, and Robolectric's test_config.properties."""
import glob, os, re, subprocess

app = os.path.dirname(os.path.abspath(__file__))
root = os.path.dirname(app)
target = os.path.join(app, 'target')
gen = os.path.join(target, 'generated-sources', 'r')
main = os.path.join(root, 'src', 'main')
manifest = os.path.join(main, 'AndroidManifest.xml')
apk = os.path.join(target, 'resources.ap_')
aars = sorted(d for d in glob.glob(os.path.join(root, 'libs', 'target', 'aar', '*')) if os.path.isdir(d))
os.makedirs(gen, exist_ok=True)

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-J', gen, '-M', manifest,
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', apk, '--output-text-symbols', target,
       '--extra-packages', 'pl.zalnozo.fonticons:pl.zalnozo.sharedialog:pl.zalnozo.datetimepickerdialog',
       '-S', os.path.join(main, 'res')]
for d in aars:
    if os.path.isdir(os.path.join(d, 'res')):
        cmd += ['-S', os.path.join(d, 'res')]
if os.path.isdir(os.path.join(main, 'assets')):
    cmd += ['-A', os.path.join(main, 'assets')]
subprocess.run(cmd, check=True)

values = {}
for line in open(os.path.join(target, 'R.txt')):
    kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
    values[(rtype, name)] = (kind, value)

for d in aars:
    rtxt, man = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
    if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0:
        continue
    package = re.search(r'package="([^"]+)"', open(man).read()).group(1)
    types = {}
    for line in open(rtxt):
        kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
        kind, value = values.get((rtype, name), (kind, value))
        types.setdefault(rtype, []).append('    public static %s %s = %s%s;' % (kind, name, 'new int[] ' if kind == 'int[]' else '', value))
    out = os.path.join(gen, *package.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for rtype, fields in types.items():
            f.write('  public static final class %s {\n%s\n  }\n' % (rtype, '\n'.join(fields)))
        f.write('}\n')

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.solbedor\n' % (apk, manifest))
