#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res for aapt) and
# generates R for the app and every AAR package, plus resources.ap_ and Robolectric's test config.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
cd "$base"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar-x"
res_args=()
pkgs=com.pelbelia.video:com.pelbelia.common
unpack() { # $1 aar, $2 classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir="$out/aar-x/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked-$(basename "$2")" ]; then
        (cd "$2" && unzip -q -o "$dir/classes.jar")
        touch "$dir/.unpacked-$(basename "$2")"
    fi
}
for aar in "$out"/aar/*.aar; do
    unpack "$aar" "$out/classes"
    dir="$out/aar-x/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        pkgs="$pkgs:$pkg"
    fi
done
for aar in "$out"/test-aar/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$out/test-classes"
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" --extra-packages "$pkgs" \
    -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.pelbelia.main
PROPS
