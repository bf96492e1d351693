#!/usr/bin/env bash
# Development check: compiles the whole tree (app + stubs/java + R made from the current res/) into a private
# folder and prints javac's errors, filtered by an optional grep pattern on the file path.
# Usage: tools/check.sh NAME [PATH-PATTERN]   (needs one `mvn generate-sources` and target/cp.txt beforehand)
set -uo pipefail
cd "$(dirname "$0")/.."
N=${1:-check}; PAT=${2:-.}
W=/tmp/check-$N; rm -rf $W; mkdir -p $W/r $W/out
extra=$(ls target/aar/*/AndroidManifest.xml | xargs sed -n 's/.*package="\([^"]*\)".*/\1/p' | sort -u | paste -sd: -)
res=(); for d in target/aar/*/res; do case $d in target/aar/androidx*|target/aar/test-*) ;; *) res+=(-S $d);; esac; done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -J $W/r --extra-packages "$extra" > $W/aapt.txt 2>&1
if [ $? -eq 0 ]; then rm -rf /tmp/check-good-r; cp -r $W/r /tmp/check-good-r
else echo "AAPT FAILED (using the last good R):"; head -30 $W/aapt.txt; rm -rf $W/r; cp -r /tmp/check-good-r $W/r; fi
CP=target/aar-classes:$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd: -)
find src/main/java stubs/java $W/r -name '*.java' 2>/dev/null > $W/files
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -cp "$CP" -d $W/out @$W/files > $W/errors.txt 2>&1
echo "javac errors total: $(grep -c ': error:' $W/errors.txt)"
grep -A3 ': error:' $W/errors.txt | grep -A3 -E "^[^ ]*($PAT)" | head -${LINES_MAX:-300}
