#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res/ to aapt) and compiles the
# app's resources with Debian's aapt into target/resources.ap_ and the R classes.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
out=$target/aar/unpacked
rdir=$target/generated-sources/r
mkdir -p "$out" "$target/classes" "$rdir"

# packages whose R the code imports, beside the app's own (com.priratro.delivery)
packages=(com.quaretor.slark com.chinapost.mobile.portal com.alipay.android.phone.scancode.export.ui)
resdirs=()
for dir in "$base/src/main/res" "$base/stubs/res"; do
  [ -d "$dir" ] && resdirs+=(-S "$dir")
done

for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 does not know <id name="x"/>
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${resdirs[@]}" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_" \
  -m -J "$rdir"
