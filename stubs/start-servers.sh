#!/bin/sh
# Starts the stand-ins for the app's servers in the background: the chat server (Debian's prosody with
# prosody/prosody.cfg.lua, standing in for Openfire) and server/server.py (standing in for the app's
# backend: REST API 8686, H5 pages 8687, presence page 9090). Waits until their ports answer and writes
# their pids to $STUB_RUN_DIR/pids (default /tmp/stub-servers). Logs (verification codes included):
# $STUB_RUN_DIR/server.log and prosody.log. Stop them with stop-servers.sh. When they already run, it leaves
# them running and exits 0.
set -e
here=$(cd "$(dirname "$0")" && pwd)
run=${STUB_RUN_DIR:-/tmp/stub-servers}
mkdir -p "$run"
# All recorded servers alive: nothing to do. Some gone (one died, or the machine was restarted): the rest are
# stopped first, so no old process keeps a port.
alive() {
    [ -s "$run/pids" ] || return 1
    for pid in $(cat "$run/pids"); do kill -0 "$pid" 2>/dev/null || return 1; done
}
if alive; then
    echo "stand-in servers already running (pids in $run/pids)"; exit 0
fi
[ -s "$run/pids" ] && "$here/stop-servers.sh" > /dev/null
: > "$run/server.log"
STUB_PROSODY_DIR=$(mktemp -d /tmp/stub-prosody.XXXXXX)
echo "$STUB_PROSODY_DIR" > "$run/prosody-dir"
STUB_PROSODY_DIR=$STUB_PROSODY_DIR "$here/prosody/start.sh" > "$run/prosody.log" 2>&1 &
echo $! > "$run/pids"
python3 "$here/server/server.py" --log "$run/server.log" > "$run/server.out" 2>&1 &
echo $! >> "$run/pids"
for port in 5222 5280 8686 8687 9090; do
    python3 - "$port" <<'PY' || { echo "port $port did not answer; see $run/*.log $run/server.out"; "$here/stop-servers.sh"; exit 1; }
import socket, sys, time
for _ in range(100):
    try:
        socket.create_connection(('127.0.0.1', int(sys.argv[1])), 0.5).close()
        sys.exit(0)
    except OSError:
        time.sleep(0.2)
sys.exit(1)
PY
done
# A port answered, but maybe from another program holding it: then prosody says it could not listen, or
# server.py exits.
plog=$STUB_PROSODY_DIR/prosody.log
for _ in $(seq 100); do
    grep -q "Failed to open server port\|Activated service 'c2s' on \[" "$plog" 2>/dev/null && break
    sleep 0.2
done
if grep -q "Failed to open server port" "$plog" 2>/dev/null; then
    grep "Failed to open server port" "$plog"; echo "(port taken by another program?)"; "$here/stop-servers.sh"; exit 1
fi
alive || { echo "a stand-in server exited (port taken by another program?); see $run/*.log $run/server.out"; "$here/stop-servers.sh"; exit 1; }
echo "stand-in servers up: chat 127.0.0.1:5222, api :8686, pages :8687, presence :9090 (pids in $run/pids, logs in $run)"
