#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): unpacks the AARs that Maven copied to <target>/aars, puts their
# classes on the class path, and has aapt make R and the resource package from the app's and the AARs' resources.
# Usage: aapt.sh <build directory> <framework-res.apk>
set -euo pipefail
t=$1
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(); pkgs=()
for a in "$t"/aars/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  case $(basename "$d") in monitor|espresso-idling-resource) out=test-classes;; *) out=classes;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/$out"; fi
  if [ -d "$d/res" ] && [ "$out" = classes ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$2" -J "$t/generated-sources/r" -F "$t/resources.ap_"
