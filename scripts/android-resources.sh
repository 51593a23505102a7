#!/usr/bin/env bash
# Links the app's Android resources with Debian's aapt, as the Android Gradle plugin would.
# Run by Maven at generate-sources with the build directory as its argument: unpacks each AAR
# that dependency:copy-dependencies put in <build>/aar (main) and <build>/aar-test (tests),
# puts their classes on the class path, generates R for the app and every AAR package with
# resources, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
build="${1:-$base/target}"
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r" "$build/exploded"

unpack() { # $1 = folder of AARs, $2 = class output
  local aar name dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$build/exploded/$name"
    if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    echo "$dir"
  done
}
res_args=(); packages=()
for dir in $(unpack "$build/aar" "$build/classes"); do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
unpack "$build/aar-test" "$build/test-classes" > /dev/null

extra=$(IFS=:; echo "${packages[*]:-}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" \
  -J "$build/generated-sources/r" -F "$build/resources.ap_" ${extra:+--extra-packages "$extra"}

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.branerix.ln.callrequests
PROPS
