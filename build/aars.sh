#!/bin/bash
# Explodes the AARs that maven-dependency-plugin copied into <target>/aar-files:
# each into <target>/aar/<name>/, and its classes.jar and libs/*.jar into <target>/classes.
# aapt v1 does not know <id name=".."/>: it is rewritten to <item type="id" name=".."/>.
set -e
target="$1"
mkdir -p "$target/aar" "$target/classes"
shopt -s nullglob
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ -d "$dir" ] && [ "$dir" -nt "$aar" ]; then continue; fi
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
  done
  if [ -d "$dir/res" ]; then
    grep -rl '<id name=' "$dir/res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
  fi
done
