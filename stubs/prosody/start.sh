#!/bin/sh
# Stand-in for the app's chat server (Openfire in the original): runs Debian's prosody in the
# foreground with prosody.cfg.lua beside this script, its pid file, data and log in a fresh temp
# folder (or in $STUB_PROSODY_DIR when set).
set -e
here=$(cd "$(dirname "$0")" && pwd)
STUB_PROSODY_DIR=${STUB_PROSODY_DIR:-$(mktemp -d /tmp/stub-prosody.XXXXXX)}
mkdir -p "$STUB_PROSODY_DIR/data" "$STUB_PROSODY_DIR/certs"
export STUB_PROSODY_DIR
echo "prosody data in $STUB_PROSODY_DIR"
exec prosody --config "$here/prosody.cfg.lua" -F
