#!/bin/bash
# Starts the app under Robolectric, its host, with the stand-ins of stubs/ running on this machine
# and the settings pointing the app at them. Prints the first screen's texts and writes
# target/app-start.png.
set -euo pipefail
cd "$(dirname "$0")"
python3 stubs/license-server/license_server.py 18081 & LICENSE_PID=$!
python3 stubs/overpass/overpass_stub.py 18082 & OVERPASS_PID=$!
trap 'kill $LICENSE_PID $OVERPASS_PID 2>/dev/null || true' EXIT
sleep 1
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dnpbywpm.license.url=http://127.0.0.1:18081/apps_suite/license.php \
  -Dnpbywpm.overpass.url=http://127.0.0.1:18082/api/interpreter
