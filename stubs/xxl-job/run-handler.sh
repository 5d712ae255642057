#!/usr/bin/env bash
# Stand-in for the xxl-job admin's "run this job now": runs a job handler of the running coupon service's
# executor once and prints its answer and the run's log (xxljobstandin.RunJobHandler).
# usage: bash stubs/xxl-job/run-handler.sh HANDLER [PARAM] [PORT]
#   e.g. bash stubs/xxl-job/run-handler.sh sendCouponFailContinueJobHandler
# (needs a build: target/classes and target/classpath.txt; exit 0 the run ended, 1 refused, 2 no end in time)
set -eu
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
cd "$ROOT"
if [ ! -f target/classpath.txt ]; then echo "no target/classpath.txt: build first" >&2; exit 1; fi
exec java -cp "target/classes:$(cat target/classpath.txt)" xxljobstandin.RunJobHandler "$@"
