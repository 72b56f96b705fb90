#!/usr/bin/env bash
# Starts the app in Robolectric from its launcher (src/test/java/com/telbenex/wallpaper/market/AppStart.java) with the
# stub server running: walks the first run to the main screen, prints each screen's texts and saves target/start-*.png.
# STUB_ADDR picks the stub's loopback address (default 127.0.0.1, the addresses of stubs/hosts); extra args go to mvn.
set -euo pipefail
cd "$(dirname "$0")/.."
addr=${STUB_ADDR:-127.0.0.1}
mkdir -p target/stub-server
sed "s/^127\.0\.0\.1 /$addr /" stubs/hosts > target/stub-server/hosts
STUB_ADDR=$addr bash stubs/server/start.sh
trap 'bash stubs/server/stop.sh' EXIT
mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstub.hosts="$PWD/target/stub-server/hosts" "$@"
