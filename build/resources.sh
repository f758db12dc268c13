#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the androidx aars onto the class path,
# compiles src/main/res with Debian's aapt against the aars' res, generates the libraries' R classes
# and writes Robolectric's test_config.properties. The app's own R is the checked-in R.java.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars="$target/aars"
if [ ! -f "$aars/.done" ]; then
    rm -rf "$aars"; mkdir -p "$aars" "$target/classes"
    for aar in "$target"/aar/*.aar; do
        dir="$aars/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
        # aapt 1 reads neither <id name=".."/> nor the API 31 attribute android:lStar
        for xml in "$dir"/res/values*/*.xml; do
            [ -f "$xml" ] || continue
            sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g' \
                -e 's/android:lStar=/android_lStar=/g' "$xml"
        done
    done
    touch "$aars/.done"
fi
args=() packages=()
for dir in "$aars"/*/; do
    if [ -d "$dir/res" ]; then
        args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$target/gen"; mkdir -p "$target/gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/gen" -F "$target/resources.ap_" \
    --custom-package com.valdetra.launcher --extra-packages "$(IFS=:; echo "${packages[*]}")" || [ -n "${RES_LENIENT:-}" ]
rm -f "$target/gen/com/valdetra/launcher/R.java"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.valdetra.launcher
PROPS
