#!/bin/bash
# AAR glue: unzip the AARs copied by maven-dependency-plugin, put their classes on the
# class path (target/classes for main, target/test-classes for test scope), merge all
# res/ with aapt v1 and generate R.java for the app and every library package, then
# write Robolectric's test_config.properties.
# Usage: aar-glue.sh BASEDIR BUILDDIR APP_PACKAGE
set -euo pipefail
base=$1; build=$2; app_pkg=$3
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aars=$build/aars
gen=$build/generated-sources/r
rm -rf "$aars/x" "$gen"
mkdir -p "$aars/x" "$gen" "$build/classes" "$build/test-classes/com/android/tools" "$build/assets"
res_args=(); pkgs=()
for scope in main test; do
  dest=$build/classes; [ "$scope" = test ] && dest=$build/test-classes
  for aar in "$aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$aars/x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 does not know aapt2's <id name=".."/> shorthand
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
      res_args+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$build/assets/"; fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -F "$app_pkg" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$fw" -A "$build/assets" \
  -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$build/resources.ap_"
# android:lStar (API 31) is unknown to the API 29 framework-res: it was dropped from
# androidx.core's ColorStateListItem styleable above; alias its index to app:lStar
find "$gen" -name R.java -exec sed -i 's/^\([[:space:]]*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$build/assets
android_resource_apk=$build/resources.ap_
android_custom_package=$app_pkg
PROPS
