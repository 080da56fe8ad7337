#!/bin/sh
# Builds the five native stand-ins (lib<name>.so) into OUTDIR with gcc and the JDK's JNI headers.
set -e
out=${1:?usage: build.sh OUTDIR}
src=$(cd "$(dirname "$0")" && pwd)
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p "$out"
for lib in database native-loader rtree placement route-finder; do
    libs=""
    [ "$lib" = database ] && libs=-lsqlite3
    [ "$lib" = route-finder ] && libs=-lm
    gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
        -o "$out/lib$lib.so" "$src/$lib.c" $libs -lpthread
done
