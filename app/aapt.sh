#!/usr/bin/env bash
# Links src/main/res, with the res of each AAR that android-libs unpacked, through Debian's aapt:
# R classes for the app's packages and the AARs' packages, the resource APK, and the test config
# through which Robolectric finds them. It also clears the copied sources, so that the build's
# list of files left out takes effect afresh.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
top=$(dirname "$app")
out=$app/target
rm -rf "$out/src" "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S "$top/src/main/res")
pkgs=(com.velrivik.base com.velrivik.devicelib com.velrivik.bridedex.devicelist com.velrivik.bridedex.messagecenter
      com.velrivik.lidot.user com.velrivik.smartlib com.velrivik.tsmartlightlib)
for d in "$top"/android-libs/target/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.velrivik.lidot.app
PROPS
