#!/usr/bin/env bash
# Builds the app and runs its tests against the stand-in servers (started here, stopped afterwards).
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/start-servers.sh
trap 'bash stubs/stop-servers.sh' EXIT
mvn -B -q test "$@"
