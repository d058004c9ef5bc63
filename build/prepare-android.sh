#!/usr/bin/env bash
# Unpacks the AARs that pom.xml fetched, makes R with Debian's aapt (v1) and writes Robolectric's test_config.properties.
# Usage (from pom.xml): build/prepare-android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
unpacked=$target/aar-unpacked
mkdir -p "$target/classes" "$target/test-libs" "$unpacked" "$target/generated-sources/r"

unpack() { # aar, classes destination
    local aar=$1 dest=$2 name
    name=$(basename "$aar" .aar)
    if [ ! -e "$unpacked/$name/.done" ]; then
        rm -rf "${unpacked:?}/$name"
        mkdir -p "$unpacked/$name"
        unzip -q -o "$aar" -d "$unpacked/$name"
        # aapt v1 does not know aapt2's <id name="x"/> shorthand
        if [ -d "$unpacked/$name/res" ]; then
            grep -rl '<id name=' "$unpacked/$name/res" 2>/dev/null | xargs -r sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g'  || true
        fi
        touch "$unpacked/$name/.done"
    fi
    if [ -f "$unpacked/$name/classes.jar" ]; then
        (cd "$dest" && unzip -q -o "$unpacked/$name/classes.jar")
    fi
}

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    unpack "$aar" "$target/classes"
    name=$(basename "$aar" .aar)
    if [ -d "$unpacked/$name/res" ] && [ -n "$(ls -A "$unpacked/$name/res")" ]; then
        res_args+=(-S "$unpacked/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/$name/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$aars"/test/*.aar; do
    unpack "$aar" "$target/test-libs"
done

# R packages the project's own code imports, beside the libraries'
packages+=(com.dravivia.android.capturesdk com.velmeno com.microblink.library)
extra=$(IFS=:; echo "${packages[*]}")

own_res=(-S "$base/src/main/res")
[ -d "$base/stubs/res" ] && own_res+=(-S "$base/stubs/res")
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    "${own_res[@]}" "${res_args[@]}" \
    --extra-packages "$extra" \
    -I "$framework" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dravivia.idowner
PROPS
