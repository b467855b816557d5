#!/bin/bash
# Links the app's resources with those of its AARs through Debian's aapt: R classes for the app and
# every AAR package, and target/resources.ap_ that Robolectric loads. AAR classes go onto the class paths.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
for kind in aar test-aar; do
    for f in $T/$kind-files/*.aar; do
        d=$T/${kind}s/$(basename "$f" .aar)
        [ -d "$d" ] || (mkdir -p "$d" && unzip -qo "$f" -d "$d")
    done
done
for aar in $T/aars/*/; do
    [ -f "$aar/classes.jar" ] && [ ! -f $T/classes/.aars ] && (a=$(realpath "$aar"); cd $T/classes && jar xf "$a/classes.jar" && rm -rf META-INF)
    if [ -f "$aar/R.txt" ] && [ -d "$aar/res" ]; then
        res+=(-S "$aar/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/test-aars/*/; do
    [ -f "$aar/classes.jar" ] && [ ! -f $T/test-classes/.aars ] && (a=$(realpath "$aar"); cd $T/test-classes && jar xf "$a/classes.jar" && rm -rf META-INF)
done
touch $T/classes/.aars $T/test-classes/.aars
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
javac -nowarn -source 8 -target 8 -d $T/classes $(find $T/generated-sources/r -name '*.java') 2>&1 | grep -v '^warning' || true
