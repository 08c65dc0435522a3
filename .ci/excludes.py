#!/usr/bin/env python3
"""Finds the first-commit files that compile together and writes the rest into pom.xml's <excludes>.

Run from the project's root after `mvn generate-sources` (it needs target/generated-sources/r):
  python3 .ci/excludes.py CLASSPATH [OUTDIR]
javac sees only the files given (an empty source path), so a file that refers to a file that fails
fails too; rounds go on until every remaining file compiles. Prints how many compile.
"""
import glob, os, re, subprocess, sys, tempfile

cp = sys.argv[1]
out = sys.argv[2] if len(sys.argv) > 2 else tempfile.mkdtemp()
roots = ["src/main/java", "stubs/java"]
files = sorted(f for r in roots for f in glob.glob(r + "/**/*.java", recursive=True))
gen = sorted(glob.glob("target/generated-sources/r/**/*.java", recursive=True))
err = re.compile(r"^(\S+\.java):\d+: error:", re.M)
empty = tempfile.mkdtemp()
left = set(files)
while True:
    with open(out + ".args", "w") as a:
        a.write("\n".join(sorted(left) + gen))
    run = subprocess.run(["javac", "-J-Xmx8g", "-nowarn", "-encoding", "UTF-8", "--release", "8",
                          "-proc:none", "-implicit:none", "-Xmaxerrs", "1000000",
                          "-XDshould-stop.ifError=FLOW", "-sourcepath", empty, "-cp", cp,
                          "-d", out, "@" + out + ".args"], capture_output=True, text=True)
    bad = {os.path.normpath(f) for f in err.findall(run.stdout + run.stderr)} & left
    print(f"{len(left)} files, {len(bad)} with errors", file=sys.stderr)
    if run.returncode == 0:
        break
    if not bad:
        sys.exit(run.stdout + run.stderr)
    left -= bad
# Maven reads "$" in a POM as the start of an expression: a "?" matches it in the pattern.
excluded = sorted(set(files) - left)
with open("pom.xml") as p:
    pom = p.read()
lines = "".join(f"                <exclude>{f.split('/', 3 if f.startswith('src') else 2)[-1].replace('$', '?')}</exclude>\n"
                for f in excluded)
pom = re.sub(r"(<!-- EXCLUDES-BEGIN -->\n).*?(<!-- EXCLUDES-END -->)", lambda m: m.group(1) + lines + m.group(2), pom, flags=re.S)
with open("pom.xml", "w") as p:
    p.write(pom)
print(f"compiled: {len(left)} of {len(files)} files; excluded {len(excluded)}")
