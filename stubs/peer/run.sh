#!/usr/bin/env bash
# Starts/stops the peer stand-in (peerstandin.PeerStandInApplication, port 9100, data file stubs/peer/data.json).
# usage: bash stubs/peer/run.sh start|stop      (needs a build: target/classes and target/classpath.txt)
set -u
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
RUN=${COUPON_RUN:-/tmp/coupon-run}/peer
PORT=9100
PID=$RUN/peer.pid
LOG=$RUN/peer.log
mkdir -p "$RUN"

up() { curl -s -o /dev/null "http://127.0.0.1:$PORT/_recorded"; }

case "${1:-}" in
start)
    if [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; then
        echo "peer stand-in already running (pid $(cat "$PID"))"; exit 0
    fi
    if [ ! -f "$ROOT/target/classpath.txt" ]; then echo "no target/classpath.txt: build first" >&2; exit 1; fi
    # Runs from a copy of the classes, so a rebuild of the service does not pull them from under it.
    rm -rf "$RUN/classes" && cp -r "$ROOT/target/classes" "$RUN/classes"
    cd "$ROOT"
    nohup java -Xms64m -Xmx256m -cp "$RUN/classes:$(cat target/classpath.txt)" \
        peerstandin.PeerStandInApplication --peer.data-file="${PEER_DATA_FILE:-$ROOT/stubs/peer/data.json}" \
        >"$LOG" 2>&1 &
    echo $! >"$PID"
    for _ in $(seq 1 180); do
        if up; then echo "peer stand-in up on $PORT (pid $(cat "$PID"), log $LOG)"; exit 0; fi
        if ! kill -0 "$(cat "$PID")" 2>/dev/null; then echo "peer stand-in died, see $LOG" >&2; tail -30 "$LOG" >&2; rm -f "$PID"; exit 1; fi
        sleep 1
    done
    echo "peer stand-in did not answer on $PORT, see $LOG" >&2; exit 1
    ;;
stop)
    if [ -f "$PID" ]; then
        p=$(cat "$PID")
        kill "$p" 2>/dev/null
        for _ in $(seq 1 30); do kill -0 "$p" 2>/dev/null || break; sleep 1; done
        kill -9 "$p" 2>/dev/null
        rm -f "$PID"
        echo "peer stand-in stopped"
    fi
    exit 0
    ;;
*)
    echo "usage: $0 start|stop" >&2; exit 2
    ;;
esac
