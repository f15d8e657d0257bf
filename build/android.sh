#!/usr/bin/env bash
# The Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
# unpacks the AARs' classes onto the class paths, compiles their resources and the app's with
# aapt2, builds the station database asset from its SQL text and links R and the resources
# package that Robolectric reads.
# Arguments: framework-res.apk, the main AARs and the test AARs (each a space-separated list).
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=$PWD/target
rm -rf "$t/aar" "$t/flat" "$t/r" "$t/assets"
mkdir -p "$t/aar" "$t/flat" "$t/r" "$t/assets" "$t/classes" "$t/test-classes/com/android/tools"

links=()
packages=()
unpack() { # $1 = AAR, $2 = classes folder
    local d="$t/aar/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
    if [ "$2" = "$t/classes" ] && [ -d "$d/res" ]; then
        aapt2 compile --dir "$d/res" -o "$d.flat.zip"
        links+=(-R "$d.flat.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in $2; do unpack "$aar" "$t/classes"; done
for aar in ${3:-}; do unpack "$aar" "$t/test-classes"; done

sqlite3 "$t/assets/singapore7" < src/main/sql/singapore7.sql
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
aapt2 link -o "$t/resources.apk" -I "$framework" --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay --java "$t/r" -A "$t/assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${links[@]}" -R "$t/flat/app.zip"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.norlarix.singaporetrains
PROPS
