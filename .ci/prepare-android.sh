#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies onto the class paths
# and runs Debian's aapt once to make welnera.mew.R, the libraries' R classes and the resources apk.
set -euo pipefail
FRAMEWORK_RES=$1
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r
unpack() { # $1 aar, $2 class output dir
  local d=$T/aars/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  echo "$d"
}
MAIN=$(tr ':' '\n' < $T/aars-main.txt | grep . || true)
RES_ARGS=(); PKGS=()
for a in $MAIN; do
  d=$(unpack "$a" $T/classes)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for a in $(tr ':' '\n' < $T/aars-test.txt | grep . || true); do
  echo "$MAIN" | grep -qxF "$a" || unpack "$a" $T/test-classes >/dev/null
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -J $T/generated-sources/r -F $T/resources.ap_ -S src/main/res "${RES_ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"}
