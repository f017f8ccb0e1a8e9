#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks every AAR, puts their classes on the
# class path (target/classes) and links the app's resources with every AAR's into R classes and
# a resource package that Robolectric reads (Debian's aapt, framework-res of API 29).
set -e
cd "$(dirname "$0")/.."
top=$PWD; aars=$top/target/aar; out=$top/target/classes
mkdir -p "$out/com/android/tools" target/generated-sources/r
res=(); pkgs=()
for f in "$aars"/*.aar; do
  d=${f%.aar}
  if [ ! -f "$d/.unpacked" ]; then
    rm -rf "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j"); done
    # aapt v1 does not know <id name="x"/> in values; the same entry as an <item> links
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$top/target/resources.ap_" "$top/src/main/AndroidManifest.xml" > "$out/com/android/tools/test_config.properties"
