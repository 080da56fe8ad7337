#!/bin/sh
# Builds the sample town into OUTDIR: towns/sampletown/ (installed form) and sampletown.tar.lzma (download
# form: tar of towns/sampletown/, LZMA-alone: 5 property bytes, 8-byte LE size (xz writes -1, "until the
# end marker"), data); the same town as version 2 in OUTDIR/v2/.
set -e
out=${1:?usage: build.sh OUTDIR}
src=$(cd "$(dirname "$0")" && pwd)

build() {
    dir=$1
    rm -rf "$dir/towns" "$dir/sampletown.tar.lzma"
    mkdir -p "$dir/towns/sampletown"
    java "$src/MakeTown.java" "$dir/towns/sampletown" "$2" "$dir/map.sql"
    cat "$src/schema.sql" "$src/town.sql" "$dir/map.sql" | sqlite3 -bail "$dir/towns/sampletown/db"
    rm "$dir/map.sql"
    (cd "$dir" && tar --format=ustar --owner=0 --group=0 -cf sampletown.tar towns && xz --format=lzma sampletown.tar)
}

mkdir -p "$out/v2"
build "$(cd "$out" && pwd)" 1
build "$(cd "$out/v2" && pwd)" 2
