#!/bin/bash
# Stand-in for the app's servers, for tests: stops the stub server that start.sh started (run from the repo root).
pidfile=target/stub-server/pid
if [ -f "$pidfile" ]; then
    kill "$(cat "$pidfile")" 2>/dev/null || true
    rm -f "$pidfile"
fi
exit 0
