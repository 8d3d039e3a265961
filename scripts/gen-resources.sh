#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt (shared recipe): unpacks the AARs that Maven
# copied, puts their classes on the class path and links the app's resources with theirs.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
out=target
mkdir -p $out/classes $out/gen $out/test-classes/com/android/tools
res_args=()
packages=()
for aar in $out/aars/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out/classes
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in $out/test-aars/*.aar; do
    unzip -q -o -p "$aar" classes.jar > $out/test-aar.jar
    unzip -q -o $out/test-aar.jar -d $out/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J $out/gen \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $out/resources.ap_
# the app's own Manifest class stands in src/
rm -f $out/gen/com/selvarix/user/Manifest.java
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_custom_package=com.selvarix.user
PROPS
