#!/usr/bin/env bash
# Builds the stand-in native library (alp.c) into <target>/native, under the name that App.kt's
# System.loadLibrary asks for. Arguments: the build directory and the JDK home (for jni.h).
set -euo pipefail
target=$1
java_home=$2
top=$(cd "$(dirname "$0")/../.." && pwd)
name=$(sed -n 's/.*System\.loadLibrary("\([^"]*\)").*/\1/p' "$top/src/main/java/com/calbeza/sportsbook/App.kt" | head -n 1)
if [ -z "$name" ]; then
  echo "stubs/native/build.sh: no System.loadLibrary name found in App.kt" >&2
  exit 1
fi
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -Wall -Werror -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/lib$name.so" "$top/stubs/native/alp.c"
