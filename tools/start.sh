#!/bin/sh
# The start: builds if needed, then starts the app in Robolectric as a user's launcher does, with the stand-in server
# (tools/start/ru/pellatec/Start.java); prints the screen reached and saves it as target/start.png.
set -e
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=Start -Dsingle.test=none -Dsurefire.failIfNoSpecifiedTests=false "$@"
