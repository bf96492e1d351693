#!/usr/bin/env bash
# Builds the app and runs its tests against the stand-in servers: started here and stopped afterwards, or, when
# they already run (stubs/start-servers.sh started them), used as they are and left running.
set -euo pipefail
cd "$(dirname "$0")/.."
run=${STUB_RUN_DIR:-/tmp/stub-servers}
running=yes
if [ -s "$run/pids" ]; then
    for pid in $(cat "$run/pids"); do kill -0 "$pid" 2>/dev/null || running=no; done
else
    running=no
fi
if [ "$running" = yes ]; then
    echo "using the stand-in servers already running (pids in $run/pids)"
else
    bash stubs/start-servers.sh
    trap 'bash stubs/stop-servers.sh' EXIT
fi
mvn -B -ntp test "$@"
