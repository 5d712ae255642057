#!/usr/bin/env bash
# Starts/stops the servers the coupon service needs, and runs the test suite against them.
#   bash stubs/servers.sh start   MariaDB (3306) and Redis (6379), installed from Debian's packages where
#                                 missing, with a fresh database `coupon` (user coupon/coupon) loaded from
#                                 src/main/resources/db/schema.sql and an empty Redis; then each part's
#                                 stubs/<part>/run.sh start (rocketmq, elasticsearch, peer) where present
#   bash stubs/servers.sh stop    the parts in reverse order, then Redis and MariaDB
#   bash stubs/servers.sh test    build, start, mvn -B test, stop; exits with the tests' exit code
# Data, logs and pids live under ${COUPON_RUN:-/tmp/coupon-run}/<part>. Needs root (apt-get, mysql user).
set -u
ROOT=$(cd "$(dirname "$0")/.." && pwd)
RUN_ROOT=${COUPON_RUN:-/tmp/coupon-run}
PARTS="rocketmq elasticsearch peer"

DB_DIR=$RUN_ROOT/mariadb
DB_DATA=$DB_DIR/data
DB_SOCK=$DB_DIR/mysqld.sock
DB_PID=$DB_DIR/mysqld.pid
REDIS_DIR=$RUN_ROOT/redis
REDIS_PID=$REDIS_DIR/redis.pid

say() { echo "[servers] $*"; }
fail() { echo "[servers] $*" >&2; exit 1; }

db_ping() { mariadb-admin --no-defaults --socket="$DB_SOCK" -uroot ping >/dev/null 2>&1; }
db_sql() { mariadb --no-defaults --socket="$DB_SOCK" -uroot "$@"; }
redis_ping() { [ "$(redis-cli -h 127.0.0.1 -p 6379 ping 2>/dev/null)" = "PONG" ]; }

install_missing() {
    local pkgs=""
    command -v mariadbd >/dev/null 2>&1 || pkgs="$pkgs mariadb-server"
    command -v redis-server >/dev/null 2>&1 || pkgs="$pkgs redis-server"
    [ -z "$pkgs" ] && return 0
    say "installing$pkgs"
    apt-get update -q || fail "apt-get update failed"
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends $pkgs || fail "apt-get install$pkgs failed"
}

start_mariadb() {
    mkdir -p "$DB_DIR"
    chown mysql:mysql "$DB_DIR"
    if ! db_ping; then
        if [ ! -d "$DB_DATA/mysql" ]; then
            say "initialising MariaDB data in $DB_DATA"
            mkdir -p "$DB_DATA" && chown mysql:mysql "$DB_DATA"
            mariadb-install-db --no-defaults --user=mysql --datadir="$DB_DATA" \
                --auth-root-authentication-method=socket --skip-test-db >"$DB_DIR/install.log" 2>&1 \
                || { cat "$DB_DIR/install.log" >&2; fail "mariadb-install-db failed"; }
        fi
        nohup mariadbd --no-defaults --user=mysql --datadir="$DB_DATA" --socket="$DB_SOCK" --port=3306 \
            --bind-address=127.0.0.1 --pid-file="$DB_PID" --log-error="$DB_DIR/mysqld.err" \
            --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci >/dev/null 2>&1 &
        for _ in $(seq 1 60); do db_ping && break; sleep 1; done
        db_ping || { tail -20 "$DB_DIR/mysqld.err" >&2; fail "MariaDB did not answer"; }
        say "MariaDB up on 127.0.0.1:3306 (log $DB_DIR/mysqld.err)"
    else
        say "MariaDB already running"
    fi
    # A run starts from a fresh database built from schema.sql.
    db_sql <<'SQL' || fail "creating database coupon failed"
DROP DATABASE IF EXISTS coupon;
CREATE DATABASE coupon CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'coupon'@'localhost' IDENTIFIED BY 'coupon';
CREATE USER IF NOT EXISTS 'coupon'@'127.0.0.1' IDENTIFIED BY 'coupon';
GRANT ALL PRIVILEGES ON coupon.* TO 'coupon'@'localhost';
GRANT ALL PRIVILEGES ON coupon.* TO 'coupon'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
    local schema=$ROOT/src/main/resources/db/schema.sql
    if [ -s "$schema" ]; then
        db_sql coupon <"$schema" || fail "loading $schema failed"
        say "database coupon loaded from db/schema.sql"
    else
        say "database coupon created (no db/schema.sql to load)"
    fi
}

start_redis() {
    mkdir -p "$REDIS_DIR"
    if ! redis_ping; then
        redis-server --daemonize yes --port 6379 --bind 127.0.0.1 --save '' --appendonly no \
            --dir "$REDIS_DIR" --pidfile "$REDIS_PID" --logfile "$REDIS_DIR/redis.log" \
            || fail "redis-server did not start"
        for _ in $(seq 1 30); do redis_ping && break; sleep 1; done
        redis_ping || { tail -20 "$REDIS_DIR/redis.log" >&2; fail "Redis did not answer"; }
        say "Redis up on 127.0.0.1:6379 (log $REDIS_DIR/redis.log)"
    else
        say "Redis already running; emptying it"
        redis-cli -h 127.0.0.1 -p 6379 flushall >/dev/null || fail "Redis flushall failed"
    fi
}

stop_mariadb() {
    if db_ping; then
        local pid
        pid=$(cat "$DB_PID" 2>/dev/null)
        mariadb-admin --no-defaults --socket="$DB_SOCK" -uroot shutdown 2>/dev/null || { [ -n "$pid" ] && kill "$pid"; }
        for _ in $(seq 1 30); do
            if db_ping || { [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; }; then sleep 1; else break; fi
        done
        say "MariaDB stopped"
    fi
}

stop_redis() {
    if redis_ping; then
        redis-cli -h 127.0.0.1 -p 6379 shutdown nosave >/dev/null 2>&1
        for _ in $(seq 1 10); do redis_ping || break; sleep 1; done
        say "Redis stopped"
    fi
}

start_all() {
    install_missing
    start_mariadb
    start_redis
    for part in $PARTS; do
        if [ -f "$ROOT/stubs/$part/run.sh" ]; then
            bash "$ROOT/stubs/$part/run.sh" start || fail "stubs/$part/run.sh start failed"
        fi
    done
    say "all servers up"
}

stop_all() {
    local part
    for part in $(echo $PARTS | tr ' ' '\n' | tac); do
        [ -f "$ROOT/stubs/$part/run.sh" ] && bash "$ROOT/stubs/$part/run.sh" stop
    done
    command -v redis-cli >/dev/null 2>&1 && stop_redis
    command -v mariadb-admin >/dev/null 2>&1 && stop_mariadb
    return 0
}

case "${1:-}" in
start)
    start_all
    ;;
stop)
    stop_all
    ;;
test)
    cd "$ROOT" || exit 1
    mvn -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || fail "build failed"
    trap stop_all EXIT
    ( start_all ) || exit 1
    mvn -B test
    rc=$?
    say "tests finished with exit code $rc"
    exit $rc
    ;;
*)
    echo "usage: $0 start|stop|test" >&2
    exit 2
    ;;
esac
