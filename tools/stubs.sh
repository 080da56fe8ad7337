#!/bin/sh
# Builds the native stand-ins and the sample town (stubs/) into target/, as Maven's generate-resources step.
set -e
[ -f stubs/native/build.sh ] && sh stubs/native/build.sh target/native
[ -f stubs/town/build.sh ] && sh stubs/town/build.sh target/town
exit 0
