#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin, phase generate-sources).
# Needs Debian's packages aapt + android-framework-res (apt-get install aapt android-framework-res).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
# In : target/aar/main/<groupId>.<artifactId>.aar   compile/runtime-scope AARs (maven-dependency-plugin copy-dependencies)
#      target/aar/test/<groupId>.<artifactId>.aar   test-scope AARs (androidx.test:monitor, espresso-idling-resource)
# Out: target/generated-sources/r/**/R.java    R of the app package + one R per AAR package
#      target/resources.ap_                    binary resources + assets, loaded by Robolectric
#      AAR classes.jar contents in target/classes (main AARs) and target/test-classes (test AARs)
#      target/test-classes/com/android/tools/test_config.properties   (read by RobolectricTestRunner)
set -euo pipefail
base=$1
target=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

unz() {  # unz ARCHIVE DIR : unzip if present (fast), else the JDK's jar tool
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" "$target/classes" "$target/test-classes"

res_args=(-S "$base/src/main/res")   # app resources first: the leftmost -S wins
packages=()
for f in "$target"/aar/main/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}; rm -rf "$d"; unz "$f" "$d"
  if [ -f "$d/classes.jar" ]; then unz "$d/classes.jar" "$target/classes"; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res_args+=(-S "$d/res"); fi
  packages+=("$(manifest_package "$d/AndroidManifest.xml")")
done
for f in "$target"/aar/test/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}; rm -rf "$d"; unz "$f" "$d"
  if [ -f "$d/classes.jar" ]; then unz "$d/classes.jar" "$target/test-classes"; fi
done
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")

set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$target/resources.ap_"
{ set +x; } 2>/dev/null

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$(manifest_package "$base/src/main/AndroidManifest.xml")
PROPS
