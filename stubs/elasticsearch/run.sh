#!/usr/bin/env bash
# The real Elasticsearch 6.8.13, one node on 127.0.0.1:9200, started by esstandin.ElasticsearchLauncher in a JVM of
# its own (-Xms256m -Xmx512m; ES jars from the service's classpath, log4j-core from stubs/elasticsearch/pom.xml).
# Data, logs and pid under ${COUPON_RUN:-/tmp/coupon-run}/elasticsearch.
# Needs the built service (target/classes, target/classpath.txt; stubs/servers.sh test makes both); ES_CLASSPATH overrides.
# usage: run.sh start | stop
set -u
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
RUN=${COUPON_RUN:-/tmp/coupon-run}/elasticsearch
URL=http://127.0.0.1:9200/
mkdir -p "$RUN/logs"

alive() { [ -s "$RUN/es.pid" ] && kill -0 "$(cat "$RUN/es.pid")" 2>/dev/null; }
answers() { curl -s -o /dev/null --max-time 2 "$URL"; }
# ready = the node answers and its indices are usable (cluster state recovered, health at least yellow)
ready() { curl -sf -o /dev/null --max-time 3 "${URL}_cluster/health?wait_for_status=yellow&timeout=2s"; }

case "${1:-}" in
start)
    if alive; then echo "elasticsearch: already running (pid $(cat "$RUN/es.pid"))"; exit 0; fi
    if answers; then echo "elasticsearch: $URL already answers; not started here" >&2; exit 1; fi
    if [ -n "${ES_CLASSPATH:-}" ]; then
        CP=$ES_CLASSPATH
    elif [ -d "$ROOT/target/classes" ] && [ -s "$ROOT/target/classpath.txt" ]; then
        CP="$ROOT/target/classes:$(cat "$ROOT/target/classpath.txt")"
    else
        echo "elasticsearch: build the service first (target/classes and target/classpath.txt missing)" >&2; exit 1
    fi
    if [ ! -s "$RUN/log4j-classpath.txt" ] || [ "$HERE/pom.xml" -nt "$RUN/log4j-classpath.txt" ]; then
        if ! mvn -q -B -f "$HERE/pom.xml" dependency:build-classpath -Dmdep.outputFile="$RUN/log4j-classpath.txt" >"$RUN/logs/mvn.log" 2>&1; then
            cat "$RUN/logs/mvn.log" >&2; echo "elasticsearch: cannot resolve log4j-core" >&2; exit 1
        fi
    fi
    # log4j-core (and its matching log4j-api) first, and log4j's own context factory: the service's
    # log4j-to-slf4j would otherwise break index creation.
    nohup java -Xms256m -Xmx512m -XX:+UseSerialGC \
        -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.core.impl.Log4jContextFactory \
        -cp "$(cat "$RUN/log4j-classpath.txt"):$CP" esstandin.ElasticsearchLauncher "$RUN" \
        >"$RUN/es.out" 2>&1 </dev/null &
    echo $! >"$RUN/es.pid"
    for _ in $(seq 1 180); do
        if ready; then echo "elasticsearch: up (pid $(cat "$RUN/es.pid"), $URL)"; exit 0; fi
        if ! alive; then echo "elasticsearch: exited:" >&2; tail -30 "$RUN/es.out" >&2; rm -f "$RUN/es.pid"; exit 1; fi
        sleep 0.5
    done
    echo "elasticsearch: no answer after 90 s:" >&2; tail -30 "$RUN/es.out" >&2; exit 1
    ;;
stop)
    if alive; then
        pid=$(cat "$RUN/es.pid"); kill "$pid"
        for _ in $(seq 1 60); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
        if kill -0 "$pid" 2>/dev/null; then echo "elasticsearch: did not stop in 30 s, killing it" >&2; kill -9 "$pid"; fi
        echo "elasticsearch: stopped"
    fi
    rm -f "$RUN/es.pid"
    ;;
*)
    echo "usage: $0 start | stop" >&2; exit 2
    ;;
esac
