#!/usr/bin/env bash
# Starts the cloud API stand-in (stubs/cloudstub) on https://127.0.0.1:${1:-8080}, the address R.string.api_url names
# (its certificate: target/cloudstub/tls.p12, password cloudstub; a client takes it as its trust store).
# Usage: bash stubs/run-cloud.sh [port [seed.json]]  (seed.json: {"factory": {"<uid>": {...}}, "cards": {...}, ...})
# The login codes it "e-mails" are printed on standard output.
# It needs only the JDK and org.json (taken from the android-all jar in the local Maven repository).
set -euo pipefail
cd "$(dirname "$0")/.."
jar=$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar)
out=target/cloudstub
mkdir -p $out
javac -nowarn -d $out -cp "$jar" stubs/cloudstub/*.java
exec java -cp "$out:$jar" cloudstub.CloudServer "${1:-8080}" "${@:2}"
