#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes (and libs/*.jar) into target/classes,
# its res/, R.txt and manifest into target/aar/<name>/ for aapt and for the libraries' R classes.
# The old support-library AARs give their classes and R.txt only: their resources clash with androidx core in aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=aar/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d classes
  done
  case "$name" in recyclerview-v7-*|support-compat-*) rm -rf "$dir/res" ;; esac
done
