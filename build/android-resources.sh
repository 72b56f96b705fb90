#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied into target/, puts their classes on the class path,
# and runs aapt once: R for the app and every library package, and the resources apk that Robolectric loads.
set -euo pipefail
shopt -s nullglob
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

extract() { # unzip's 11: the jar holds nothing but META-INF
  unzip -qqo "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
}

unpack() { # $1 = aar, $2 = classes folder
  local name dir
  name=$(basename "$1" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    extract "$dir/classes.jar" "$2"
  fi
  for jar in "$dir"/libs/*.jar; do
    extract "$jar" "$2"
  done
}

for aar in "$T"/aar-main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar-test/*.aar; do unpack "$aar" "$T/test-classes"; done

# The pull-to-refresh library comes as an apklib: its sources join the build, its res go to aapt.
for apklib in "$T"/aar-main/*.apklib; do
  if [ ! -d "$T/apklib" ]; then
    mkdir -p "$T/apklib"
    unzip -qo "$apklib" -d "$T/apklib"
    rm -f "$T"/apklib/src/com/handmark/pulltorefresh/library/{,extras/}PullToRefreshWebView{,2}.java
  fi
done

res_args=(-S src/main/res)
packages=()
if [ -d "$T/apklib/res" ]; then
  res_args+=(-S "$T/apklib/res")
  packages+=(com.handmark.pulltorefresh.library)
fi
for dir in "$T"/aar/*/; do
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
asset_args=()
if [ -d src/main/assets ]; then asset_args=(-A src/main/assets); fi

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res_args[@]}" "${asset_args[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The hand-kept R classes of these packages stay: aapt's copies would clash with them.
rm -rf "$T/generated-sources/r/com/telbenex/wallpaper/commonutils" "$T/generated-sources/r/com/telbenex/wallpaper/data"
