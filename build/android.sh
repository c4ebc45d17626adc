#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes.jar onto the class path, their res/ for aapt),
# then has Debian's aapt make R.java and the resource package that Robolectric reads.
# Called by the pom: build/android.sh <target dir>
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
fw=/usr/share/android-framework-res/framework-res.apk
unpack() { # <aar folder> <classes dir>
  find "$1" -mindepth 1 -maxdepth 1 -type d -exec rm -rf {} + 2>/dev/null || true # unpacked anew below
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$1/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    mkdir -p "$2"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qqo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ] # 11: the jar holds nothing but META-INF
    done
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

res_dirs=(-S src/main/res)
for r in "$target"/aars/*/res; do
  [ -d "$r" ] && [ -n "$(ls "$r")" ] && res_dirs+=(-S "$r")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.v4 \
  -M src/main/AndroidManifest.xml "${res_dirs[@]}" "${assets[@]}" -I "$fw" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
