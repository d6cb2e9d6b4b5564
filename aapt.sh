#!/usr/bin/env bash
# Run by Maven before compiling: makes R and the resource table with Debian's aapt from src/main/res
# and the res of each AAR copied to target/aar, puts the AARs' classes in target/classes, and
# tells Robolectric where the resources are.
set -e
cd "$(dirname "$0")/target"
for a in aar/*.aar; do rm -rf ${a%.aar} && mkdir ${a%.aar} && (cd ${a%.aar} && jar xf ../../$a); done
# Debian's aapt rejects <id name="x"/> in values: written as <item type="id" name="x"/>.
sed -i 's#<id name=\("[^"]*"\)/>#<item type="id" name=\1/>#g' aar/*/res/values/values.xml
pkgs=$(for d in aar/*; do [ -s $d/R.txt ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml; done | paste -sd:)
mkdir -p gen classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf -- '-S %s ' aar/*/res) \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_ --extra-packages $pkgs
for j in aar/*/classes.jar; do (cd classes && jar xf ../$j); done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.fenletec.vpn\n' \
  "$PWD/resources.ap_" "$(cd .. && pwd)/src/main/AndroidManifest.xml" > classes/com/android/tools/test_config.properties
