#!/bin/sh
# Makes, at build time, the certificate the stand-in servers present for the https hosts of
# stubs/hosts, and a trust store holding it (the tests and the launcher trust it). Nothing binary
# is committed. Usage: make-cert.sh DIR
set -e
dir=$1
[ -f "$dir/truststore.jks" ] && exit 0
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$(dirname "$0")/hosts")
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$san" -keystore "$dir/keystore.jks" -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore "$dir/keystore.jks" -storepass standin -file "$dir/standin.cer"
keytool -importcert -noprompt -alias standin -file "$dir/standin.cer" -keystore "$dir/truststore.jks" -storepass standin
