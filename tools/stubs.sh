#!/bin/sh
# Builds the native stand-ins, the sample town and the market stand-in's certificate (stubs/) into the build folder,
# as Maven's generate-resources step.
set -e
T=${1:-target}
sh stubs/native/build.sh $T/native
sh stubs/town/build.sh $T/town
sh stubs/server/build.sh $T
