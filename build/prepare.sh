#!/usr/bin/env bash
# Does what Android's build tools would do, for Maven: unpacks the AARs that Maven copied into target/aar,
# puts their classes on the class path (target/classes), patches their resources for Debian's aapt (v1),
# and runs aapt to make R.java (target/generated-sources/r) and the resources file Robolectric loads.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=target X=target/aar-x STAMP=target/prepare.stamp
FRAMEWORK=${FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
if [ -f $STAMP ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml build pom.xml -newer $STAMP | head -1)" ]; then
  exit 0
fi
rm -rf $X $T/generated-sources/r
mkdir -p $X $T/classes $T/generated-sources/r
asm=$(printf '%s:' $T/tools/*.jar)
res=() pkgs=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar) d=$X/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    case $n in acra-*|library-*) java -cp "$asm" build/RemapSupport.java "$jar" "$jar" ;; esac
    unzip -qo "$jar" -d $T/classes
  done
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt2 syntax that aapt v1 refuses
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g; s/<attr name="android:lStar"\s*\/>//g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res+=(-S "$d/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
touch $STAMP
