#!/bin/bash
# Setting for the stub server (stubs/com/example/stubserver/StubServer.java): a hosts file that sends
# the code's hosts to 127.0.0.1, the server's key, and a truststore holding its certificate.
set -e
cd "$(dirname "$0")/.."
d=target/stub
hosts="bond.appmaker.example cdn.example cdn3.example cdn3.appmaker.example appmaker.example www.appmaker.example"
mkdir -p $d
for h in $hosts; do echo "127.0.0.1 $h"; done > $d/hosts
[ -f $d/trust.p12 ] && exit 0
san=$(for h in $hosts; do printf 'dns:%s,' $h; done)
keytool -genkeypair -keystore $d/server.p12 -storetype PKCS12 -storepass changeit -alias server -keyalg RSA \
  -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=${san%,}"
keytool -exportcert -keystore $d/server.p12 -storepass changeit -alias server -file $d/server.cer
keytool -importcert -noprompt -keystore $d/trust.p12 -storetype PKCS12 -storepass changeit -alias server -file $d/server.cer
