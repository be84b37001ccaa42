#!/bin/bash
# The Android build step of a module, run by Maven from the module's folder (see pom.xml):
# unzips the AARs that copy-dependencies copied, puts their classes on the class path (test-scoped
# ones in target/test-classes), then, for a module with a manifest, compiles its resources with
# Debian's aapt into R classes and target/resources.ap_ and writes Robolectric's test_config.properties.
# usage: android.sh MODE [EXTRA_PACKAGES] [EXTRA_RES_DIRS] [R_PACKAGE]
#   MODE lib: R ids are not constant (a library); app: final ids from one table.
#   EXTRA_PACKAGES: colon-separated packages that get an R class beside the manifest's.
#   EXTRA_RES_DIRS: colon-separated resource folders of the libraries the module uses.
#   R_PACKAGE: the package of the module's R when it is not the manifest's (an applicationId apart).
set -e
MODE=$1; EXTRA_PKGS=$2; EXTRA_RES=$3; RPKG=$4
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES=(); PKGS=()
unpack() { # aar file, classes folder, keep resources?
  local a=$1 out=$2 d=$T/aar-x/$(basename "$1" .aar)
  mkdir -p "$d"; (cd "$d" && unzip -qo "$OLDPWD/$a")
  [ -f "$d/classes.jar" ] && (cd "$out" && unzip -qo "$OLDPWD/$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && unzip -qo "$OLDPWD/$j" -x 'META-INF/*' 2>/dev/null || true); done
  if [ "$3" = res ]; then
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    local p; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then PKGS+=("$p"); fi
  fi
  return 0
}
for a in $T/aar/*.aar; do [ -f "$a" ] && unpack "$a" $T/classes res; done
for a in $T/aar-test/*.aar; do
  [ -f "$a" ] && [ ! -f "$T/aar/$(basename "$a")" ] && unpack "$a" $T/test-classes
done
[ -f src/main/AndroidManifest.xml ] || exit 0

# the first folder wins: the module's, then the libraries', then the AARs'
FIRST=(); [ -d src/main/res ] && FIRST=(-S src/main/res)
IFS=: read -ra more <<< "$EXTRA_RES"
for r in "${more[@]}"; do [ -d "$r" ] && FIRST+=(-S "$r"); done
RES=("${FIRST[@]}" "${RES[@]}")
IFS=: read -ra more <<< "$EXTRA_PKGS"
PKGS=("${more[@]}" "${PKGS[@]}")
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
FLAGS=(); [ "$MODE" = lib ] && FLAGS=(--non-constant-id)
[ -n "$RPKG" ] && FLAGS+=(--custom-package "$RPKG")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors "${FLAGS[@]}" -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  ${EXTRA:+--extra-packages "$EXTRA"} -F $T/resources.ap_
# a generated class that the sources check in (taldavia's Manifest) stays the checked-in one
(cd $T/generated-sources/r && find . -name '*.java' | while read -r f; do [ ! -f "../../../src/main/java/$f" ] || rm "$f"; done)
PKG=${RPKG:-$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)}
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
P
