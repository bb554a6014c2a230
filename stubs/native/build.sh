#!/bin/sh
# Builds the libPresent stand-in (present.c) into $1/libPresent.so (default target/native),
# with the JNI headers of the JDK whose javac is on the PATH and OpenSSL's libcrypto.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-target/native}
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libPresent.so" "$here/present.c" -lcrypto
