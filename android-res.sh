#!/usr/bin/env bash
# Android resource step of the Maven build; exec-maven-plugin runs it in generate-sources.
# usage: android-res.sh <project.basedir> <project.build.directory> <extra R packages, ':'-separated> <android-all jar>
#
# In : <build>/aar/<scope>/*.aar          put there by maven-dependency-plugin:copy-dependencies
# Out: <build>/generated-sources/r/      R.java for the app package, the extra packages and every AAR's package
#      <build>/resources.ap_             binary resources + compiled manifest + assets, for Robolectric
#      <build>/merged-assets/            src/main/assets plus every AAR's assets/
#      <build>/classes/, test-classes/   classes of the compile and test-scope AARs
#      <build>/android-all-nobuild.jar   android-all without android/os/Build*.class, for the test JVM's class path
#      <build>/tmp/                      java.io.tmpdir of the test JVM
set -euo pipefail
base=$1 out=$2 pkgs=$3 android_all=$4
framework_res=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$out/generated-sources/r assets=$out/merged-assets
rm -rf "$gen" "$assets" "$out/aar-unpacked"
mkdir -p "$gen" "$assets" "$out/classes" "$out/test-classes" "$out/tmp"
res=(-S "$base/src/main/res")   # the first -S wins; AAR res dirs follow as overlays
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$assets/"; fi
shopt -s nullglob
for aar in "$out"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d=$out/aar-unpacked/$scope/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  dest=$out/classes
  if [ "$scope" = test ]; then dest=$out/test-classes; fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  if [ "$scope" = test ]; then continue; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$assets/"; fi   # app assets win
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then pkgs=$pkgs:$pkg; fi
done
asset_args=()
if [ -n "$(ls -A "$assets")" ]; then asset_args=(-A "$assets"); fi

# RxJava 1 calls Class.forName("android.os.Build$VERSION", true, <system class loader>); the real
# class from android-all cannot initialize outside Robolectric's sandbox (native methods).
cp "$android_all" "$out/android-all-nobuild.jar"
zip -q -d "$out/android-all-nobuild.jar" 'android/os/Build.class' 'android/os/Build$*.class'

set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework_res" \
  "${res[@]}" "${asset_args[@]}" \
  --extra-packages "$pkgs" \
  -J "$gen" \
  -F "$out/resources.ap_"
