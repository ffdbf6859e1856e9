#!/usr/bin/env bash
# Compile-check this tree in a private copy, so developers working at once don't clash:
#   bash tools/check.sh NAME [maven args...]     (default args: test-compile)
# Copies the tree to /tmp/check-NAME (keeping its target/ between runs) and runs Maven offline
# there; only errors are printed. Example: bash tools/check.sh H-data test -Dtest=SomeTest
set -uo pipefail
src="$(cd "$(dirname "$0")/.." && pwd)"
name="${1:?usage: check.sh NAME [maven args...]}"; shift
dir="/tmp/check-$name"
mkdir -p "$dir"
find "$dir" -mindepth 1 -maxdepth 1 ! -name target -exec rm -rf {} +
tar -C "$src" --exclude=./target --exclude=./.git -cf - . | tar -C "$dir" -xf -
cd "$dir"
if [ $# -eq 0 ]; then set -- test-compile; fi
mvn -B -q -o "$@"
rc=$?
[ $rc -eq 0 ] && echo "check: OK ($*)" || echo "check: FAILED ($*), see above; tree copy in $dir"
exit $rc
