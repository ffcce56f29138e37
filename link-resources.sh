#!/usr/bin/env bash
# Links the app's resources with those of its AARs (Debian's aapt, against Debian's framework-res.apk),
# which makes com.velnelor.live.R and each AAR package's R, and puts the AARs' classes on the class path.
# Run by Maven in generate-sources, from the project root, after the AARs are copied to target/aars.
set -euo pipefail
framework=$1
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes/com/android/tools
dirs=(-S src/main/res)
packages=""
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $t/classes
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  if [ -d "$d/res" ]; then
    # Debian's aapt reads <id name=".."/> only in its long form.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
    dirs+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -M src/main/AndroidManifest.xml \
  "${dirs[@]}" -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_
# Robolectric finds the linked resources through this file.
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.velnelor.live
PROPS
