#!/usr/bin/env bash
# Builds the resources apk with Debian's aapt2: the aars' res/ and src/main/res, every id pinned to
# its value in the two committed R.java files; writes the other libraries' R classes to target/generated-sources/r
# and unpacks each aar's classes.jar into target/classes (test-only aars into target/test-classes).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/flat" "$T/generated-sources/r" "$T/classes"

# stable ids: one line per field of the committed R classes (styleable arrays skipped)
for f in src/main/java/com/fensavik/app/R.java src/main/java/androidx/fragment/R.java; do
    awk '/static final class/ { type = $5 }
         /public static int [A-Za-z_0-9]+ = / && type != "styleable" {
             v = $6; sub(/;/, "", v)
             if (v !~ /^0x/) v = sprintf("0x%08x", v)
             print "com.fensavik.app:" type "/" $4 " = " v }' "$f"
done > "$T/stable-ids.txt"

overlays=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-unpacked/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
    fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
        overlays+=(-R "$T/flat/$name.zip")
    fi
done
# aars that only the tests use (Robolectric's androidx.test): their classes go to the test classpath
mkdir -p "$T/test-classes"
for aar in "$T"/test-aars/*.aar; do
    if [ ! -f "$T/aars/$(basename "$aar")" ]; then
        unzip -p "$aar" classes.jar > "$T/test-aar-classes.jar"
        unzip -qo "$T/test-aar-classes.jar" -d "$T/test-classes" -x 'META-INF/*'
    fi
done
rm -f "$T/test-aar-classes.jar"

aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
overlays+=(-R "$T/flat/app.zip")

aapt2 link -o "$T/resources.apk" --manifest src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${overlays[@]}" --auto-add-overlay --non-final-ids --java "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids "$T/stable-ids.txt"

# the committed R classes stand
rm -f "$T/generated-sources/r/com/fensavik/app/R.java" "$T/generated-sources/r/androidx/fragment/R.java"
