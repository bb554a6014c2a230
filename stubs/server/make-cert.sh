#!/bin/sh
# Part of the vendor web service stand-in (stubs/server): makes what lets the SDK's fixed https
# hosts reach the stand-in on 127.0.0.1 without code changes.
#   OUTDIR/standin.p12        PKCS12 key store, self-signed certificate for the three hosts (password changeit)
#   OUTDIR/standin-trust.p12  PKCS12 trust store: the JDK's CA certificates plus that certificate (password changeit)
#   OUTDIR/standin.hosts      hosts file for -Djdk.net.hosts.file
# Usage: stubs/server/make-cert.sh OUTDIR
set -e
out=${1:?usage: make-cert.sh OUTDIR}
mkdir -p "$out"
rm -f "$out/standin.p12" "$out/standin-trust.p12" "$out/standin.crt"
hosts="asren.voiceservice.example asrfr.voiceservice.example api.faceservice.example"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.faceservice.example" \
    -ext "SAN=dns:asren.voiceservice.example,dns:asrfr.voiceservice.example,dns:api.faceservice.example,ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$out/standin.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -rfc -alias standin -keystore "$out/standin.p12" -storepass changeit -file "$out/standin.crt" >/dev/null 2>&1
cacerts="$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')/lib/security/cacerts"
[ -f "$cacerts" ] && keytool -importkeystore -noprompt -srckeystore "$cacerts" -srcstorepass changeit \
    -destkeystore "$out/standin-trust.p12" -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1
keytool -importcert -noprompt -alias standin -file "$out/standin.crt" -storetype PKCS12 \
    -keystore "$out/standin-trust.p12" -storepass changeit >/dev/null 2>&1
printf '127.0.0.1 localhost %s\n::1 localhost ip6-localhost\n' "$hosts" > "$out/standin.hosts"
echo "made $out/standin.p12 $out/standin-trust.p12 $out/standin.hosts"
