#!/usr/bin/env bash
# Builds the app and runs its tests, with the stub server (stubs/server) standing in for the app's servers.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/start.sh
trap 'bash stubs/server/stop.sh' EXIT
mvn -B -ntp test "$@"
