#!/usr/bin/env bash
# Builds each C stand-in in stubs/native into target/native/lib<Name>.so for java.library.path.
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$1
mkdir -p target/native
for src in stubs/native/*.c; do
    [ -f "$src" ] || continue
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
        -o "target/native/lib$(basename "$src" .c).so" "$src"
done
