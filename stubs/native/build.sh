#!/bin/sh
# Builds the native stand-ins of this folder into $1 (one lib<name>.so per <name>.c, plus the
# empty libraries the code loads only for their presence).
set -e
out=${1:-target/native}
dir=$(dirname "$0")
mkdir -p "$out"
jhome=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for src in "$dir"/*.c; do
    [ -e "$src" ] || continue
    name=$(basename "$src" .c)
    gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" \
        -o "$out/lib$name.so" "$src" -lpthread
done
for name in c++_shared stlport_shared PELog OTTPR OttHsspk Vr360; do
    echo "" | gcc -shared -fPIC -x c -o "$out/lib$name.so" -
done
