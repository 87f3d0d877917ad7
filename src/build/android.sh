#!/bin/sh
# Run by Maven in target/: puts each AAR's classes and jars on the class paths, makes R for the app and
# every AAR's package with aapt, and tells Robolectric where the resources are.
# Arguments: the project's folder and Android's framework-res.apk.
set -e
base=$1
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=''
pkgs=''
for kind in main test; do
  for a in aar/$kind/*.aar; do
    d=aar/x/$(basename "$a" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "../../../$a")
    out=classes
    if [ $kind = test ]; then out=test-classes; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd $out && jar xf "../$j"); fi
    done
    if [ $kind = main ] && [ -d "$d/res" ]; then
      res="$res -S $d/res"
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  --extra-packages "${pkgs#:}" -I "$2" -J generated-sources/r -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.ap_" \
  "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
