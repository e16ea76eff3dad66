#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies
# put in target/aars (classes into target/classes, res for aapt), makes the R classes and the
# resources apk with Debian's aapt, and builds the native game's stand-in (stubs/native) with gcc.
# Usage: android-build.sh <target dir> <java.home> <app package>
set -euo pipefail
target=$1; javahome=$2; app_package=$3
base=$(cd "$(dirname "$0")/.." && pwd)
aar_dir=$target/aar; gen=$target/generated-sources/r; classes=$target/classes
mkdir -p "$aar_dir" "$gen" "$classes" "$target/native"

res_args=(-S "$base/src/main/res")
packages=com.quanevo.dominiclub
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$aar_dir/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # aapt v1 wants <item type="id"> where some AARs write <id>
    for values in "$dir"/res/values*/values*.xml; do
      [ -f "$values" ] && sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$values"
    done
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --custom-package "$app_package" --extra-packages "$packages" -F "$target/resources.ap_"

gcc -shared -fPIC -I"$javahome/include" -I"$javahome/include/linux" \
  -o "$target/native/libgame.so" "$base/stubs/native/game.c"
