#!/usr/bin/env bash
# Builds everything and runs all tests: starts MariaDB, Redis and the stand-in server when they are not running.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -q -B install -DskipTests
STUB_PORT=${STUB_PORT:-8090}
STUB_PID=""
if ! curl -s -o /dev/null "http://localhost:$STUB_PORT/"; then
  java -jar stubs/remote-server/target/wms-remote-stub-1.0.0.jar > target-stub.log 2>&1 &
  STUB_PID=$!
  for _ in $(seq 1 90); do curl -s -o /dev/null "http://localhost:$STUB_PORT/" && break; sleep 1; done
fi
trap '[ -n "$STUB_PID" ] && kill $STUB_PID 2>/dev/null || true' EXIT
mvn -B test -pl server
