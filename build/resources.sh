#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on Maven's class paths (main AARs into
# target/classes, test-only AARs into target/test-classes), makes R and target/resources.ap_ with
# aapt2 from the AARs' res folders and src/main/res, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/flat" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/flat/app" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/tmp"
libs=() packages=()
for aar in "$t"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    if [ -e "$t/aars/main/$name.aar" ]; then classes=$t/classes; else classes=$t/test-classes; fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ -e "$t/aars/main/$name.aar" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -n 1)" ]; then
        mkdir -p "$t/flat/$name"
        aapt2 compile -o "$t/flat/$name" $(find "$dir/res" -type f)
        libs+=("$t/flat/$name"/*.flat)
    fi
done
aapt2 compile -o "$t/flat/app" $(find src/main/res -type f)
inputs=()
for f in "${libs[@]}" "$t"/flat/app/*.flat; do inputs+=(-R "$f"); done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml "${inputs[@]}" "${assets[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)" \
    --java "$t/generated-sources/r" -o "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
