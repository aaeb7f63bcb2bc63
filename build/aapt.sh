#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin copy-dependencies has copied every AAR:
#   target/aar-files/main/*.aar  compile/runtime-scope AARs
#   target/aar-files/test/*.aar  test-scope AARs (androidx.test:monitor, ...)
# 1. puts each AAR's classes.jar (+ libs/*.jar) into target/classes or target/test-classes
# 2. runs aapt once over the app res + every AAR's res -> target/resources.ap_ + R.java
#    for the app package and (--extra-packages) every AAR package.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

extract_classes() { # $1 = unpacked aar dir, $2 = destination class dir
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}

for scope in main test; do
  for f in $T/aar-files/$scope/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar)
    rm -rf "$T/aar/$scope/$n"; mkdir -p "$T/aar/$scope/$n"
    unzip -qo "$f" -d "$T/aar/$scope/$n"
  done
done
# aapt 10 (v1) does not know the <id name=".."/> tag that newer AARs use in values.xml
find $T/aar/main -path '*/res/values*' -name '*.xml' -exec \
  sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

res_args=(-S src/main/res)
pkgs=()
for d in $T/aar/main/*/; do
  d=${d%/}
  extract_classes "$d" $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
for d in $T/aar/test/*/; do [ -d "$d" ] && extract_classes "${d%/}" $T/test-classes; done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -A src/main/assets \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  -J $T/generated-sources/r \
  --extra-packages "$extra" \
  -F $T/resources.ap_
