#!/bin/sh
# Runs the stand-in server alone on 127.0.0.1:8089 (and the market version service on :443) until stopped (Ctrl-C), building first if needed.
# Usage (from anywhere): sh tools/server.sh [ARCHIVE...]   (archives relative to target/town; default: the sample town v1 and v2)
set -e
cd "$(dirname "$0")/.."
T=$(pwd)/target
[ -f $T/test-classes/standin/StandInServer.class ] || mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=$T/server.classpath >/dev/null
exec java -cp $T/test-classes:$T/classes:$(cat $T/server.classpath) standin.StandInServer $T "$@"
