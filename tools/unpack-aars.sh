#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (and target/test-aars), puts their classes on the
# class path (target/classes, target/test-classes) and makes R for the app and every library with aapt.
set -euo pipefail
FRAMEWORK_RES="$1"
T="$2"
# unzip exits 11 for a jar that holds nothing but META-INF
unjar() { [ -f "$1" ] || return 0; unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
mkdir -p $T/aar $T/aar-classes $T/classes $T/test-classes $T/generated-sources/r
res_args=()
packages=()
# androidx first, so that the support library's copies of the same classes win
for aar in $(ls $T/aars/*.aar | sort -t/ -k3 | awk '/androidx/{print; next} {rest=rest $0 "\n"} END {printf "%s", rest}'); do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then unzip -qo "$aar" -d "$dir"; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unjar "$jar" $T/aar-classes; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [[ "$name" != androidx* ]]; then res_args+=(-S "$dir/res"); fi
done
for aar in $(ls $T/test-aars/*.aar 2>/dev/null); do
  dir=$T/aar/test-$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then unzip -qo "$aar" -d "$dir"; fi
  unjar "$dir/classes.jar" $T/test-classes
done
cp -r $T/aar-classes/. $T/classes/
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.prilevio$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -A src/main/assets -S src/main/res "${res_args[@]}" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.prilevio
PROPS
