#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs that dependency:copy-dependencies
# gathered, puts their classes on the class path (target/classes), makes R with Debian's aapt for
# the app and every AAR package with resources, packs the resources for Robolectric, and builds the
# toolchain archive stand-in from stubs/obb.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar" "$T/assets" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aar-files/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  # The icon fonts and other library assets go into the one assets folder that aapt takes.
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
  # androidx.core is here for its classes alone: its resources repeat support-compat's.
  [[ -d "$dir/res" && "$dir" != */androidx.* ]] && res+=(-S "$dir/res")
  [[ -s "$dir/R.txt" && "$dir" != */androidx.* ]] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
echo "android_resource_apk=$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
rm -f "$T/main.7.com.fennorix.orange.lite.obb"
(cd stubs/obb && zip -q -r -X "../../$T/main.7.com.fennorix.orange.lite.obb" arduino)
