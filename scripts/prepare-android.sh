#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AAR dependencies on the class path,
# makes R with aapt from src/main/res, and tells Robolectric where the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  stamp="$T/aars/.$(basename "$aar").done"
  [ -e "$stamp" ] && continue
  if unzip -l "$aar" classes.jar > /dev/null 2>&1; then
    unzip -o -q "$aar" classes.jar -d "$T/aars/tmp"
    unzip -o -q "$T/aars/tmp/classes.jar" -d "$T/classes" -x "META-INF/*" > /dev/null 2>&1
    rm -rf "$T/aars/tmp"
  fi
  touch "$stamp"
done
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" --auto-add-overlay \
  --extra-packages com.hdl.elog:com.hdl.ruler < /dev/null
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.tutk.kalay
PROPS
