#!/usr/bin/env bash
# Puts the support library's AAR classes on the class path (the test-only AARs' classes in
# target/test-aar-classes) and makes R and the resources apk with Debian's aapt (see BUILD-NOTES).
# Run by Maven in generate-sources, from the project root.
set -euo pipefail
framework_res="$1"
target=target
exploded=$target/aars/exploded
mkdir -p "$exploded" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"

explode() { # aar, classes folder
    local name dir
    name=$(basename "$1" .aar)
    dir=$exploded/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    return 0
}

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aars/main/*.aar; do
    explode "$aar" "$target/classes"
    dir=$exploded/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || explode "$aar" "$target/test-aar-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    "${res_args[@]}" -A src/main/assets -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/redart.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/redart.ap_
android_custom_package=com.quavirex.redart
PROPS
