#!/bin/sh
# android-res.sh TARGET: does for Robolectric what the Android Gradle plugin would, from the AARs that
# maven-dependency-plugin copied to TARGET/aar: library classes -> TARGET/classes, one aapt-linked resource table
# TARGET/resources.ap_, R classes for the app and every library package, Robolectric's test_config.properties.
# Needs: apt-get install -y aapt android-framework-res unzip   (run from the project directory; no spaces in paths)
set -eu
T=$1; A=$T/aar; X=$A/x; G=$T/generated-sources/r
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FW" ] ||
  { echo "android-res.sh: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
rm -rf "$X" "$G"; mkdir -p "$X" "$G" "$T/classes" "$T/test-classes/com/android/tools"
res=""
for f in "$A"/*.aar; do
  d=$X/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$T/classes"; done
  [ ! -d "$d/res" ] || res="$res -S $d/res"
done
# R classes are needed for every library that has resources (non-empty R.txt); package from its manifest.
pkgs=$(for d in "$X"/*; do [ ! -s "$d/R.txt" ] || sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"; done | sort -u | paste -sd: -)
# aapt v1 knows no <id name=".."/> shorthand (aapt2 only).
grep -rl '<id name=' "$X"/*/res | xargs -r sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g'
# aapt v1 links against API-29 framework-res, which has no android:lStar (API 31); androidx.core declares it in the
# styleable ColorStateListItem. Make it a local attr with the same R field name (R.styleable.ColorStateListItem_android_lStar).
grep -rl 'android:lStar' "$X"/*/res | xargs -r sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -I "$FW" \
  -F "$T/resources.ap_" -J "$G" --extra-packages "$pkgs"
javac -nowarn -d "$T/classes" $(find "$G" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.norrenix.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
