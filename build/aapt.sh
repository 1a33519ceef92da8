#!/usr/bin/env bash
# Resource step, run by Maven: unpacks each AAR (its classes.jar into the classes, the test-only
# ones into target/test-libs, which surefire adds to the test class path), then Debian's aapt makes R (the app's, the library packages' and each
# AAR's) and the resource apk that Robolectric loads; last, Robolectric's test_config.properties.
# Usage: build/aapt.sh AAR_DIR GEN_DIR TARGET_DIR CLASSES_DIR TEST_CLASSES_DIR
set -euo pipefail
aar=$1 gen=$2 target=$3 classes=$4 testclasses=$5
base=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
packages=com.solveren.android.common:com.solveren.android.pedometer
res_args=()
mkdir -p "$classes" "$testclasses"
for f in "$aar"/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  case "$(basename "$d")" in
    monitor|espresso-idling-resource) unzip -q -o "$d/classes.jar" -d "$target/test-libs" -x 'META-INF/*'; continue ;;
  esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$classes" -x 'META-INF/*'
  done
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
rm -rf "$gen"; mkdir -p "$gen"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --custom-package com.lorbebex.resources --extra-packages "$packages" \
  -J "$gen" -F "$target/resources.ap_"
mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.lorbebex.resources
PROPS
