#!/usr/bin/env bash
# Starts the app in its host (Robolectric): the launcher activity as Android starts it, then the screens it opens.
# Prints the screen it reached. Run the stand-in servers first (bash stubs/start-servers.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=AppStartTest
grep -h "Screen reached" target/surefire-reports/com.prilevio.AppStartTest-output.txt
