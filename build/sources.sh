#!/bin/bash
# Copies the app's sources into <target>/src, less the files that build/excluded.txt
# names (one path a line, relative to the root; '#' starts a comment): the files not
# yet in the build, each with the reason beside it.
set -e
root="$1"; out="$2/src"
rm -rf "$out"; mkdir -p "$out"
excluded=$(sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$root/build/excluded.txt" | grep -v '^$' || true)
cd "$root"
find src/main/java -type f \( -name '*.java' -o -name '*.kt' \) | sort | while read -r f; do
  if ! grep -qxF "$f" <<<"$excluded"; then
    mkdir -p "$out/$(dirname "${f#src/main/java/}")"
    cp -p "$f" "$out/${f#src/main/java/}"
  fi
done
