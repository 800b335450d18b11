#!/usr/bin/env bash
# Builds everything and runs all tests: starts MariaDB, Redis and the stand-in server when they are not running.
# Extra Maven arguments (e.g. -Dtest=StockQueryTest) may be given as arguments.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -q -B package -DskipTests
export STUB_PORT=${STUB_PORT:-8090}
export STUB_URL=${STUB_URL:-http://localhost:$STUB_PORT}
STUB_PID=""
if ! curl -s -o /dev/null "$STUB_URL/"; then
  java -jar stubs/remote-server/target/wms-remote-stub-1.0.0.jar --server.port="$STUB_PORT" > stubs/remote-server/target/stub.log 2>&1 &
  STUB_PID=$!
  for _ in $(seq 1 90); do curl -s -o /dev/null "$STUB_URL/" && break; sleep 1; done
fi
trap '[ -n "$STUB_PID" ] && kill $STUB_PID 2>/dev/null || true' EXIT
mvn -B test -pl server -am -Dsurefire.failIfNoSpecifiedTests=false "$@"
