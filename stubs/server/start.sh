#!/bin/bash
# Stand-in for the app's servers, for tests: compiles and starts the stub server on 127.0.0.1:443 (run from the repo root).
set -e
out=target/stub-server
mkdir -p "$out"
if [ -f "$out/pid" ] && kill -0 "$(cat "$out/pid")" 2>/dev/null; then
    echo "stub server already running (pid $(cat "$out/pid"))"
    exit 0
fi
rm -rf "$out/classes"
javac -d "$out/classes" stubs/server/src/stubserver/*.java
java -Xmx128m -Djava.awt.headless=true -cp "$out/classes" stubserver.StubServer stubs/server >"$out/log" 2>&1 &
echo $! >"$out/pid"
for i in $(seq 1 100); do
    if curl -sfk --max-time 2 --resolve wallpaper.example:443:127.0.0.1 https://wallpaper.example/_stub/requests >/dev/null; then
        echo "stub server up (pid $(cat "$out/pid"))"
        exit 0
    fi
    if ! kill -0 "$(cat "$out/pid")" 2>/dev/null; then
        break
    fi
    sleep 0.2
done
echo "stub server did not start:" >&2
cat "$out/log" >&2
exit 1
