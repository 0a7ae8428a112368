#!/bin/bash
# Usage: android.sh <gen-dir> <classes-dir> <java-home>
# <gen-dir>/aar/*.aar were copied there by maven-dependency-plugin (copy-dependencies, includeTypes=aar).
# 1. unzip each AAR to <gen-dir>/aars/<name>/ and its classes.jar (+ libs/*.jar) into <classes-dir>
# 2. aapt: app res + every AAR's res -> R.java (com.pridanex.base + every library package) and <gen-dir>/resources.ap_
# 3. gcc: the FFmpeg glue (stubs/native) -> <gen-dir>/jni/libffmpeg.so, and the libav* names FFmpegKit loads -> Debian's libraries
set -euo pipefail
GEN=$1 CLASSES=$2 JDK=$3; cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN/aars" "$GEN/r" "$GEN/resources.ap_" "$GEN/jni" "$CLASSES"   # no stale AAR classes
mkdir -p "$GEN/aars" "$GEN/r" "$GEN/jni" "$CLASSES"
S=(-S src/main/res); PKGS=(com.pridanex.play2math)
for aar in "$GEN"/aar/*.aar; do
  d="$GEN/aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$CLASSES" -x 'META-INF/*' || [ $? = 11 ]; fi
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1, API 29 framework) needs: <item type="id"> for <id>, no format= on android: attrs, no android:lStar
    find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#android:lStar="[^"]*"##g' -e '\#<attr name="android:lStar"/>#d' {} +
    S+=(-S "$d/res")
  fi
done
# the resource apk is Robolectric's only; the app ships no assets, so it carries the ones a test run gives it
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$FW" "${S[@]}" -A src/test/assets \
  -J "$GEN/r" --custom-package com.pridanex.base \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F "$GEN/resources.ap_"
# core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar (removed above): alias it to app:lStar
rm -f "$GEN/r/com/pridanex/play2math/Manifest.java"   # the app keeps its own Manifest class
find "$GEN/r" -name R.java -exec sed -i 's#^\(\s*public static int ColorStateListItem_lStar\s*=\s*\([0-9]*\);\)#\1 public static int ColorStateListItem_android_lStar = \2;#' {} +

gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o "$GEN/jni/libffmpeg.so" stubs/native/ffmpeg.c
LIBDIR=$(dirname "$(ldconfig -p | sed -n 's/.*libavcodec\.so\.[0-9]* .*=> //p' | head -1)")
for name in avcodec-58 avdevice-58 avfilter-7 avformat-58 avutil-56 swresample-3 swscale-5; do
  ln -sf "$(ls "$LIBDIR/lib${name%-*}.so."[0-9]* | head -1)" "$GEN/jni/lib$name.so"
done
