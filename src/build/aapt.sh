#!/usr/bin/env bash
# Makes the R classes and the resource apk with Debian's aapt, for the app and the unpacked AARs.
# $1: the build directory (target). Called by exec-maven-plugin in generate-sources.
set -e
target="$1"
base="$(cd "$(dirname "$0")/../.." && pwd)"
aar="$target/aar"
packages="com.melsadex.join.homed.mobile:com.melsadex.alarm:com.melsadex.join.homed.lib:com.melsadex.join.mobile.live:com.melsadex.mobile.music:com.vector.update_app:cn.melsadex.dlna_android_phone"
res=()
for dir in "$aar"/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  --extra-packages "$packages" \
  -F "$target/resources.ap_"
