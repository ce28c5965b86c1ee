#!/bin/sh
# Called by exec-maven-plugin (generate-sources). Unpacks the AARs that maven-dependency-plugin
# copied to target/aars/<scope>/, merges app + AAR res with Debian's aapt (API 29), generates
# R.java for the app, for com.renvonia.bluetooth and for every library package, and writes
# Robolectric's test_config.properties.
# usage: android-res.sh <basedir> <builddir>
set -eu
B=$1; T=$2
EXTRA=com.renvonia.bluetooth
RES="-S $B/src/main/res"; ASSETS=""
[ -d "$B/src/main/assets" ] && ASSETS="-A $B/src/main/assets"
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
for aar in "$T"/aars/*/*.aar; do
  [ -f "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  case "$aar" in */aars/test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do     # AAR classes -> (test-)classpath
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  [ "$out" = "$T/test-classes" ] && continue        # test-only AARs (androidx.test): classes only
  if [ -d "$d/res" ]; then
    # aapt v1 rejects the <id name=".."/> shorthand that newer AGP writes into AAR values.xml
    grep -rlZ '<id ' "$d/res" --include='*.xml' | xargs -0r sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g'
    RES="$RES -S $d/res"
  fi
  [ -d "$d/assets" ] && ASSETS="$ASSETS -A $d/assets"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && EXTRA="$EXTRA:$p"
done
aapt package -f -m --auto-add-overlay --extra-packages "$EXTRA" \
  -M "$B/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  $RES $ASSETS -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
