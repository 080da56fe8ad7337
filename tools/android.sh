#!/bin/sh
# Unpacks the AAR dependencies' classes and makes R and the packaged resources with Debian's aapt.
# Usage (from the project root, run by Maven): sh tools/android.sh <framework-res.apk> <build folder>
set -e
FRAMEWORK=$1
T=${2:-target}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/tmp
RES="-S src/main/res"
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
PKGS=""
unpack() { # aar, classes folder
    d=$T/aar/x/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        unzip -qo "$j" -x "META-INF/*" -d "$2" 2>/dev/null || [ $? -eq 11 ]
    done
}
for a in $T/aar/app/*.aar; do
    unpack "$a" $T/classes
    d=$T/aar/x/$(basename "$a" .aar)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES="$RES -S $d/res"; fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS${PKGS:+:}$p"
done
for a in $T/aar/test/*.aar; do
    [ -f $T/aar/app/$(basename "$a") ] || unpack "$a" $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS \
    -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/app.ap_
# The single-town build (package ru.pellatec.sampletown, src/single's application.xml over the app's resources) for
# the single-town tests: its manifest as text, its packaged resources and the Robolectric settings naming them.
S=$T/single
mkdir -p $S/com/android/tools
sed 's/package="ru.pellatec"/package="ru.pellatec.sampletown"/; s/android:name="\./android:name="ru.pellatec./g' \
    src/main/AndroidManifest.xml > $S/AndroidManifest.xml
aapt package -f --auto-add-overlay --rename-manifest-package ru.pellatec.sampletown -M src/main/AndroidManifest.xml \
    -S src/single/res $RES $ASSETS -I "$FRAMEWORK" --extra-packages "$PKGS" -F $S/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ru.pellatec\n' \
    "$S/AndroidManifest.xml" "$S/app.ap_" > $S/com/android/tools/test_config.properties
