#!/bin/sh
# Makes the market version stand-in's certificate (for androidquery.appspot.com) into OUTDIR/standin: server.p12 for
# the stand-in server, trust.p12 trusted by the test JVM (javax.net.ssl.trustStore), and the hosts file
# (jdk.net.hosts.file) that points the service's host name at this machine.
set -e
out=${1:?usage: build.sh OUTDIR}/standin
host=androidquery.appspot.com
mkdir -p "$out"
if [ ! -f "$out/trust.p12" ]; then
    rm -f "$out/server.p12"
    keytool -genkeypair -noprompt -alias market -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$host" \
        -ext "SAN=dns:$host" -storetype PKCS12 -keystore "$out/server.p12" -storepass standin
    keytool -exportcert -alias market -keystore "$out/server.p12" -storepass standin -file "$out/market.crt"
    keytool -importcert -noprompt -alias market -file "$out/market.crt" -storetype PKCS12 \
        -keystore "$out/trust.p12" -storepass standin
fi
printf '127.0.0.1 localhost %s %s\n::1 localhost\n' "$host" "$(cat /proc/sys/kernel/hostname)" > "$out/hosts"
