#!/bin/bash
# Unpacks the AARs, puts their classes on the class path, and makes R and the resource apk.
set -e
cd "$(dirname "$0")"
out=target/generated-sources/r
mkdir -p $out target/classes target/test-classes/com/android/tools
args=(-S src/main/res)
pk=()
for f in target/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d target/classes -x 'META-INF/*'; done
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out --extra-packages "$extra" -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" com.garlenix.tumblrfavs \
  > target/test-classes/com/android/tools/test_config.properties
