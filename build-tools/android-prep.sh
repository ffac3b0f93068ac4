#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin, phase initialize), run after
# build-tools/aar-classpath.kts has unpacked the AARs into target/aar-exploded/.
#   1. copies each main AAR's res/ and rewrites the bits of aapt2-only syntax that aapt (v1) rejects
#   2. runs Debian's aapt against framework-res.apk (API 29) over the app's res/ + every AAR's res/:
#        R.java for the app's R package (not the manifest's application id) and extra app-owned packages
#                                                                    -> target/generated-sources/r
#        R.java for every library package (--extra-packages)        -> target/generated-sources/r-lib
#        the resource apk (resources.arsc, binary manifest, assets)  -> target/android/resources.ap_
#   3. writes com/android/tools/test_config.properties for Robolectric's binary resources mode
#        -> target/generated-test-resources/android (added to the test class path by build-helper)
# Needs the Debian packages aapt and android-framework-res (apt-get install -y aapt android-framework-res).
#   4. writes the build's one server setting (the stand-in servers' base address) as R.string.server_url
# Usage: android-prep.sh <basedir> <app package> [extra R packages, colon-separated] [server url]
set -euo pipefail

BASE=$(cd "${1:?basedir}" && pwd)
APP_PACKAGE="${2:?app package}"
EXTRA_R_PACKAGES="${3:-}"
SERVER_URL="${4:-http://127.0.0.1:18080}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_RES="$BASE/src/main/res"
APP_ASSETS="$BASE/src/main/assets"
T="$BASE/target"
AAPT="${AAPT:-aapt}"
FRAMEWORK_RES="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAR_LIST="$T/aar-exploded/main-aars.txt"

die() { echo "android-prep: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null 2>&1 || die "aapt not found; run: apt-get install -y aapt android-framework-res"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES missing; run: apt-get install -y android-framework-res"
[ -f "$MANIFEST" ] || die "no manifest at $MANIFEST"
[ -f "$AAR_LIST" ] || die "$AAR_LIST missing (aar-classpath.kts must run first)"

RDIR="$T/generated-sources/r"
RLIB="$T/generated-sources/r-lib"
OUT="$T/android"
LIBRES="$OUT/library-res"
TCP_DIR="$T/generated-test-resources/android/com/android/tools"
rm -rf "$RDIR" "$RLIB" "$OUT"
mkdir -p "$RDIR" "$LIBRES" "$TCP_DIR"

# AARs built by newer AGP use values syntax only aapt2 accepts; rewrite it in a copy of res/:
#   <id name="x"/>                              -> <item type="id" name="x"/>
#        (lifecycle 2.6, savedstate 1.2: aapt says "Found tag id where item is expected")
#   <attr format="dimension" name="android:x"/> -> <attr name="android:x"/>
#        (constraintlayout 2.2: aapt says 'Attribute "android:x" has already been defined')
#   <attr name="android:lStar"/>                -> <attr name="android_lStar" format="float"/>
#        (core >= 1.7, styleable ColorStateListItem: android:lStar is API 31, unknown to framework-res 29:
#        "In <declare-styleable> ColorStateListItem, unable to find attribute android:lStar". A local attr
#        named android_lStar keeps the field R.styleable.ColorStateListItem_android_lStar that core reads;
#        it is simply never set, as on a pre-31 device, and core falls back to its own lStar attr.)
sanitize_values() {
  local f
  for f in "$1"/values*/*.xml; do
    [ -f "$f" ] || continue
    sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
      "$f"
  done
  # material 1.4 layouts name ids declared further down the same file ('@id/x' before '@+id/x'): aapt2 allows
  # that, aapt wants the id declared first
  for f in "$1"/layout*/*.xml; do
    [ -f "$f" ] || continue
    sed -i -e 's#"@id/#"@+id/#g' "$f"
  done
}

GENRES="$OUT/generated-res"
mkdir -p "$GENRES/values"
cat > "$GENRES/values/server.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <string name="server_url" translatable="false">$SERVER_URL</string>
</resources>
XML

declare -a RES_ARGS=() PACKAGES=()
n=0
while IFS= read -r dir; do
  [ -n "$dir" ] || continue
  n=$((n + 1))
  name=$(basename "$dir")
  # only libraries with a non-empty R.txt reference resources, so only they need an R class
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PACKAGES+=("$pkg")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$LIBRES/$name"
    sanitize_values "$LIBRES/$name"
    RES_ARGS+=(-S "$LIBRES/$name")
  fi
done < "$AAR_LIST"

APP_EXTRA=$(echo "$EXTRA_R_PACKAGES" | tr ':' '\n' | sed '/^$/d' | sort -u)
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" $APP_EXTRA | sed '/^$/d' | sort -u | paste -sd: -)
# -S order = overlay priority: the app's res first, then the AARs in Maven's dependency order
declare -a CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
  -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$RDIR" -F "$OUT/resources.ap_" --custom-package "$APP_PACKAGE")
[ -d "$APP_RES" ] && CMD+=(-S "$APP_RES")
CMD+=(-S "$GENRES")
CMD+=("${RES_ARGS[@]}")
[ -d "$APP_ASSETS" ] && CMD+=(-A "$APP_ASSETS")
[ -n "$EXTRA" ] && CMD+=(--extra-packages "$EXTRA")
printf '%q ' "${CMD[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
"${CMD[@]}" > "$OUT/aapt.log" 2>&1 || { cat "$OUT/aapt.log" >&2; die "aapt failed (command in $OUT/aapt-command.txt)"; }

# Library R classes are only needed at run time (the AARs' bytecode reads them) and are large (one full
# copy of every id per package): move them out of the main source root so that kapt and kotlinc do not
# parse them; maven-compiler-plugin's execution "library-r" compiles them with javac alone.
mkdir -p "$RLIB"
for pkg in $(printf '%s\n' "${PACKAGES[@]}" | sort -u); do
  echo "$APP_EXTRA" | grep -qx "$pkg" && continue
  rel=$(echo "$pkg" | tr . /)
  mkdir -p "$RLIB/$rel"
  mv "$RDIR/$rel/R.java" "$RLIB/$rel/R.java"
done

cat > "$TCP_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-prep: aapt over $n AARs; R for $APP_PACKAGE, $(echo "$APP_EXTRA" | sed '/^$/d' | wc -l) extra app packages, $(find "$RLIB" -name R.java | wc -l) library packages"
