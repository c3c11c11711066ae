#!/usr/bin/env python3
"""Staged build helper: finds the sources that compile, writes the compiler's excludes into
pom.xml and the list of the files still out into README.md (between the two markers).
Run after `mvn -B compile` (it needs the AAR classes and the aapt R files in target, and the
classes that Kotlin made, which it takes from target/classes; javac may fail in that run):
    python3 build/staged.py
"""
import glob, json, os, re, subprocess, sys

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], check=True)
# the AAR classes without the app's own (a stale class would stand in for an excluded source)
kt = [os.path.relpath(f, 'src/main/java')[:-3] for f in glob.glob('src/main/java/**/*.kt', recursive=True)]
subprocess.run(['rm', '-rf', 'target/staged-cp'])
subprocess.run(['mkdir', '-p', 'target/staged-cp'])
for d in ['target/aar-files/main']:
    for aar in glob.glob(d + '/*.aar'):
        out = 'target/aar/' + os.path.basename(aar)[:-4]
        for jar in glob.glob(out + '/classes.jar') + glob.glob(out + '/libs/*.jar'):
            subprocess.run(['unzip', '-q', '-o', jar, '-d', 'target/staged-cp', '-x', 'META-INF/*'])
for k in kt:
    found = glob.glob('target/classes/' + k + '*.class')
    if not found:
        sys.exit('no Kotlin classes for %s: run mvn -B compile first' % k)
    os.makedirs(os.path.dirname('target/staged-cp/' + k), exist_ok=True)
    for f in found:
        subprocess.run(['cp', f, 'target/staged-cp/' + os.path.dirname(k)])
cp = open('target/cp.txt').read().strip() + ':target/staged-cp'
srcs = sorted(f for d in ['src/main/java', 'stubs'] for f in glob.glob(d + '/**/*.java', recursive=True))
aapt = glob.glob('target/generated-sources/aapt/**/*.java', recursive=True)
excl, reasons = set(), {}
while True:
    files = [f for f in srcs if f not in excl]
    open('target/staged-files.txt', 'w').write('\n'.join(files + aapt))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-encoding', 'UTF-8',
                        '-d', 'target/staged-classes', '-cp', cp, '@target/staged-files.txt'],
                       capture_output=True, text=True)
    errs = {}
    for m in re.finditer(r'^(\S+\.java):\d+: error: (.*)\n.*\n.*\n(?:\s+symbol:\s+(.*)\n)?', r.stderr, re.M):
        errs.setdefault(m.group(1), []).append(m.group(3) or m.group(2))
    print(len(files), 'files,', len(errs), 'with errors', file=sys.stderr)
    if not errs:
        break
    for f, e in errs.items():
        if not f.startswith(('src/', 'stubs/')):
            sys.exit('error outside the sources: %s %s' % (f, e[:3]))
        excl.add(f)
        reasons.setdefault(f, e)

def why(errors):
    names = []
    for e in errors:
        m = re.search(r'(?:class|variable|method|package) (\S+?)(?:\(.*)?$', e) or re.search(r'package (\S+) does not exist', e)
        name = m.group(1) if m else e
        if name not in names:
            names.append(name)
    return ', '.join(names[:4]) + (' ...' if len(names) > 4 else '')

rel = sorted(f.split('/', 3)[3] if f.startswith('src/') else f.split('/', 1)[1] for f in excl)
pom = open('pom.xml').read()
body = '\n'.join('            <exclude>%s</exclude>' % p for p in rel)
pom = re.sub(r'(          <excludes>\n).*?(\n          </excludes>)', lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)

lines, last = [], None
for f in sorted(excl):
    d, name = os.path.split(f.split('/', 3)[3] if f.startswith('src/') else f)
    if d != last:
        lines.append('- `%s/`' % d)
        last = d
    lines.append('  - %s: %s' % (name[:-5], why(reasons[f])))
readme = open('README.md').read()
readme = re.sub(r'(<!-- staged:start -->\n).*?(<!-- staged:end -->)',
                lambda m: m.group(1) + '%d files; each with the names it still lacks (a class, a resource, an excluded file):\n\n' % len(excl) + '\n'.join(lines) + '\n' + m.group(2),
                readme, flags=re.S)
open('README.md', 'w').write(readme)
print('excluded', len(excl), 'of', len(srcs))
