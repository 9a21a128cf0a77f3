#!/usr/bin/env bash
# Gets the Android libraries ready for a plain JVM build under Robolectric:
# - every AAR's classes (classes.jar, libs/*.jar) merged into target/android-libs.jar (pom.xml puts it on the class path);
# - one run of Debian's aapt over the app's and the AARs' res/: every R class, with static final ids
#   (compiled into the same jar), and the resource APK target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T
rm -rf $T/aars $T/aar $T/generated-sources/r
mvn -B -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=$T/aars
python3 - <<'PY'
import os, re, zipfile
T = 'target'

def fix_values(path):
    # Android 10's aapt reads <id name=.../> only as <item type="id" .../>, refuses a format on a
    # framework attribute, an attribute that a styleable names twice and android:lStar (API 31), and wants
    # @+id for an id used before it is declared: rewrite those forms in the libraries' res, nothing else.
    text = open(path, encoding='utf-8').read()
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = new.replace('"@id/', '"@+id/')
    # android:lStar is API 31: a local attr of the same R field name keeps the libraries' R.styleable reads
    new = re.sub(r'<attr name="android:lStar"\s*/>', '<attr format="float" name="android_lStar"/>', new)
    def dedupe(m):
        seen, keep = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a and a.group(1) in seen:
                continue
            if a:
                seen.add(a.group(1))
            keep.append(line)
        return '\n'.join(keep)
    new = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, new, flags=re.S)
    if new != text:
        open(path, 'w', encoding='utf-8').write(new)
names, pkgs, resdirs = set(), [], []
with zipfile.ZipFile(T + '/android-libs.jar.tmp', 'w', zipfile.ZIP_DEFLATED) as out:
    for aar in sorted(os.listdir(T + '/aars')):
        d = T + '/aar/' + aar[:-4]
        with zipfile.ZipFile(T + '/aars/' + aar) as z:
            z.extractall(d, [n for n in z.namelist() if n.startswith('res/') or n == 'AndroidManifest.xml'])
            jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
            for j in jars:
                z.extract(j, d)
                with zipfile.ZipFile(os.path.join(d, j)) as cj:
                    for n in cj.namelist():
                        if n.endswith('/') or (n.startswith('META-INF/') and not n.endswith('.kotlin_module')) or n in names:
                            continue
                        names.add(n)
                        out.writestr(n, cj.read(n))
        if os.path.isdir(d + '/res') and os.listdir(d + '/res'):
            resdirs.append(d + '/res')
            for vd in [v for v in os.listdir(d + '/res') if v.startswith(('values', 'layout'))]:
                for f in os.listdir(d + '/res/' + vd):
                    fix_values(d + '/res/' + vd + '/' + f)
        m = re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml').read())
        if m and os.path.isdir(d + '/res'):
            pkgs.append(m.group(1))
open(T + '/aar-res.txt', 'w').write('\n'.join(resdirs))
app = ['com.tallenia', 'com.example.livestream', 'com.velsarix', 'com.renleTro', 'com.mobile.emojis', 'com.peltaza.community']
open(T + '/aar-packages.txt', 'w').write(':'.join(sorted(set(pkgs + app))))
PY
mkdir -p $T/generated-sources/r
args=()
while read -r d; do [ -n "$d" ] && args+=(-S "$d"); done < $T/aar-res.txt
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.ixrino.cloudmessage --extra-packages "$(cat $T/aar-packages.txt)" \
  -J $T/generated-sources/r -F $T/resources.ap_
# The R classes are compiled once here and join the libraries' jar: as sources they would slow every build.
rm -rf $T/r-classes && mkdir -p $T/r-classes
javac -nowarn -d $T/r-classes $(find $T/generated-sources/r -name R.java)
(cd $T/r-classes && jar uf ../android-libs.jar.tmp .)
mv $T/android-libs.jar.tmp $T/android-libs.jar
# Robolectric finds the app's manifest, resource APK and assets through this file on the test class path.
mkdir -p $T/generated-test-resources/com/android/tools
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ixrino.cloudmessage
CFG
