#!/usr/bin/env bash
# Explodes the AARs that maven-dependency-plugin copied to target/aars/<scope>/,
# puts their classes on the class path (target/classes or target/test-classes),
# and runs Debian's aapt (aapt1) over the app's res plus every library's res:
#   -> target/generated-sources/aapt/**/R.java  (app package, every AAR package, game.syronor.billing)
#   -> target/resources.ap_                        (resources.arsc + binary manifest + res + assets)
# Usage: android-resources.sh <project.basedir> <project.build.directory>
set -euo pipefail
base=$1
build=$2
aars=$build/aars
ex=$build/aar-exploded
gen=$build/generated-sources/aapt
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$ex" "$gen"
mkdir -p "$ex" "$gen" "$build/classes" "$build/test-classes"

res_args=()
pkgs=()
for scope in compile provided runtime test; do
  [ -d "$aars/$scope" ] || continue
  case $scope in
    test) out=$build/test-classes ;;
    *)    out=$build/classes ;;
  esac
  for aar in "$aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    d=$ex/$scope/$name
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    # classes.jar and libs/*.jar of the AAR -> class path directory of its scope
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$out" && jar xf "$j")
    done
    rm -f "$out/META-INF/MANIFEST.MF" "$out/module-info.class"
    [ "$scope" = test ] && continue   # test libraries' resources are not merged
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt1 does not know aapt2's <id name="x"/> shorthand (lifecycle 2.3, savedstate 1.1)
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$d/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  done
done

# game.syronor.billing has no hand-written R: aapt makes it too
pkgs+=(game.syronor.billing)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$fw" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$build/resources.ap_"
