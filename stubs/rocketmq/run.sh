#!/usr/bin/env bash
# The real RocketMQ 4.9.7 name server (127.0.0.1:9876) and broker (127.0.0.1:10911), run from Maven
# artifacts (classpath from stubs/rocketmq/pom.xml). Data, logs and pids under ${COUPON_RUN:-/tmp/coupon-run}/rocketmq.
# usage: run.sh start | stop | send TOPIC TAG 'BODY'   (send: publish one message by hand; TAG may be '')
set -u
HERE=$(cd "$(dirname "$0")" && pwd)
RUN=${COUPON_RUN:-/tmp/coupon-run}/rocketmq
NAMESRV=127.0.0.1:9876
mkdir -p "$RUN/conf" "$RUN/logs"
OPTS=(-Drocketmq.home.dir="$RUN" -Duser.home="$RUN" -Dtls.server.mode=disabled
      --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/jdk.internal.ref=ALL-UNNAMED -XX:+UseSerialGC)

classpath() {
    if [ ! -s "$RUN/classpath.txt" ] || [ "$HERE/pom.xml" -nt "$RUN/classpath.txt" ]; then
        if ! mvn -q -B -f "$HERE/pom.xml" dependency:build-classpath -Dmdep.outputFile="$RUN/classpath.txt" >"$RUN/logs/mvn.log" 2>&1; then
            cat "$RUN/logs/mvn.log" >&2; echo "rocketmq: cannot resolve the server classpath" >&2; exit 1
        fi
    fi
    cp "$HERE"/conf/logback_*.xml "$RUN/conf/"
    CP=$(cat "$RUN/classpath.txt")
}

alive() { [ -s "$RUN/$1.pid" ] && kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null; }
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# start_one NAME PORT "READY-TEXT" JAVA-ARGS...
start_one() {
    local name=$1 port=$2 ready=$3; shift 3
    if alive "$name"; then echo "rocketmq: $name already running (pid $(cat "$RUN/$name.pid"))"; return 0; fi
    if port_open "$port"; then echo "rocketmq: port $port is already taken; $name not started here" >&2; return 1; fi
    nohup java "${OPTS[@]}" -cp "$CP" "$@" >"$RUN/$name.out" 2>&1 </dev/null &
    echo $! >"$RUN/$name.pid"
    for _ in $(seq 1 120); do
        if grep -q "$ready" "$RUN/$name.out" 2>/dev/null; then echo "rocketmq: $name up (pid $(cat "$RUN/$name.pid"), port $port)"; return 0; fi
        if ! alive "$name"; then echo "rocketmq: $name exited:" >&2; tail -20 "$RUN/$name.out" >&2; rm -f "$RUN/$name.pid"; return 1; fi
        sleep 0.5
    done
    echo "rocketmq: $name not ready after 60 s:" >&2; tail -20 "$RUN/$name.out" >&2; return 1
}

stop_one() {
    local name=$1
    if alive "$name"; then
        local pid; pid=$(cat "$RUN/$name.pid")
        kill "$pid"
        for _ in $(seq 1 60); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
        if kill -0 "$pid" 2>/dev/null; then echo "rocketmq: $name did not stop in 30 s, killing it" >&2; kill -9 "$pid"; fi
        echo "rocketmq: $name stopped"
    fi
    rm -f "$RUN/$name.pid"
}

case "${1:-}" in
start)
    classpath
    { cat "$HERE/broker.conf"; echo "storePathRootDir=$RUN/store"; echo "storePathCommitLog=$RUN/store/commitlog"; } >"$RUN/broker.conf"
    start_one namesrv 9876 "The Name Server boot success" -Xms32m -Xmx64m org.apache.rocketmq.namesrv.NamesrvStartup || exit 1
    start_one broker 10911 "boot success" -Xms64m -Xmx128m org.apache.rocketmq.broker.BrokerStartup -c "$RUN/broker.conf" -n "$NAMESRV" || exit 1
    ;;
stop)
    stop_one broker      # the broker first, then the name server
    stop_one namesrv
    ;;
send)
    [ $# -eq 4 ] || { echo "usage: $0 send TOPIC TAG 'BODY'" >&2; exit 2; }
    classpath
    tag=(); [ -n "$3" ] && tag=(-c "$3")
    exec java -Xms32m -Xmx64m "${OPTS[@]}" -cp "$CP" org.apache.rocketmq.tools.command.MQAdminStartup \
        sendMessage -n "$NAMESRV" -t "$2" "${tag[@]}" -p "$4"
    ;;
*)
    echo "usage: $0 start | stop | send TOPIC TAG 'BODY'" >&2; exit 2
    ;;
esac
