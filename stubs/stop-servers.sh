#!/bin/sh
# Stops the stand-in servers started by start-servers.sh (the pids in $STUB_RUN_DIR/pids) and removes
# the chat server's temp data folder.
run=${STUB_RUN_DIR:-/tmp/stub-servers}
[ -s "$run/pids" ] || { echo "no stand-in servers recorded in $run/pids"; exit 0; }
for pid in $(cat "$run/pids"); do
    kill "$pid" 2>/dev/null
done
for pid in $(cat "$run/pids"); do
    for _ in 1 2 3 4 5 6 7 8 9 10; do kill -0 "$pid" 2>/dev/null || break; sleep 0.3; done
    kill -9 "$pid" 2>/dev/null
done
[ -s "$run/prosody-dir" ] && rm -rf "$(cat "$run/prosody-dir")" "$run/prosody-dir"
rm -f "$run/pids"
echo "stand-in servers stopped"
