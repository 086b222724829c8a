#!/usr/bin/env bash
# Starts an MQTT broker on tcp://127.0.0.1:1883, the address R.string.mqtt_url names: Moquette, the broker the tests
# start (io.moquette:moquette-broker, test scope in the pom), run from the project's test class path.
# Usage: bash stubs/run-broker.sh   (beside bash stubs/run-cloud.sh)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
# Moquette reads its settings from config/moquette.conf under moquette.path and exits without that file.
mkdir -p target/mqtt/config
printf 'port 1883\nhost 127.0.0.1\nwebsocket_port disabled\npersistence_enabled false\n' > target/mqtt/config/moquette.conf
exec java -Dmoquette.path=target/mqtt/ -cp "$(cat target/test-classpath.txt)" io.moquette.broker.Server
