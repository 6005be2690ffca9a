#!/usr/bin/env bash
# Android resources + AAR classes for a plain-Maven build (Debian aapt v1).
# Called by exec-maven-plugin in phase generate-sources:  bash tools/aapt-package.sh <basedir> <build dir>
# Input : <build dir>/aar-classpath.txt  (':'-separated AAR paths, written by dependency:build-classpath)
# Output: <build dir>/aar/NNN-<name>/      each AAR unpacked (classpath order)
#         <build dir>/classes/             every AAR's classes.jar + libs/*.jar extracted (javac + surefire see it)
#         <build dir>/generated-sources/r  R.java for the app and every AAR package that has resources
#         <build dir>/resources.ap_        compiled resources + manifest + assets (Robolectric: android_resource_apk)
set -euo pipefail

BASEDIR=$1
BUILD=$2
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

AAR_LIST=$(cat "$BUILD/aar-classpath.txt")

# 1) unpack every AAR
AARS=$BUILD/aar
rm -rf "$AARS"; mkdir -p "$AARS"
i=0
IFS=: read -r -a AAR_FILES <<< "$AAR_LIST"
for aar in "${AAR_FILES[@]}"; do
  [ -n "$aar" ] || continue
  i=$((i + 1))
  d=$(printf '%s/%03d-%s' "$AARS" "$i" "$(basename "$aar" .aar)")
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
done

# 2) AAR classes into target/classes. Redone only when the AAR set changed; then target/classes is
#    emptied first so classes of a removed/older AAR cannot linger (javac recompiles the app).
STAMP=$BUILD/classes/.aar-classpath
if [ ! -f "$STAMP" ] || [ "$(cat "$STAMP")" != "$AAR_LIST" ]; then
  rm -rf "$BUILD/classes"; mkdir -p "$BUILD/classes"
  for jar in "$AARS"/*/classes.jar "$AARS"/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$BUILD/classes" && jar xf "$jar")
  done
  rm -f "$BUILD/classes/META-INF/MANIFEST.MF"
  printf '%s' "$AAR_LIST" > "$STAMP"
fi

# 3) aapt v1 does not know the aapt2 shorthand <id name="x"/>: rewrite it to <item type="id" name="x"/>.
find "$AARS" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id( |>)#<item type="id"\1#g; s#</id>#</item>#g' {} +

# 4) -S: app res first (wins over libraries), then each AAR that has resources (R.txt not empty), in
#    Maven classpath order; --extra-packages: the package of each such AAR, so its R class is generated.
RES_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=()
for dir in "$AARS"/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] || { echo "no package in $dir/AndroidManifest.xml" >&2; exit 1; }
    PKGS+=("$pkg")
  fi
done
ASSET_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS=(-A "$BASEDIR/src/main/assets")

GEN=$BUILD/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# grep -v: aapt warns once per lookup of an ID beyond framework-res.apk's attr table (harmless).
"$AAPT" package -f -m \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --auto-add-overlay \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" \
  -F "$BUILD/resources.ap_" \
  2> >(grep -v 'is beyond type entryCount\|entry count inconsistent\|is larger than entry count\|Package not found for resource #0101' >&2)
echo "aapt: $((${#RES_ARGS[@]} / 2)) res dirs; R classes also for: ${EXTRA//:/ }"
