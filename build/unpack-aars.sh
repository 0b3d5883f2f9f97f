#!/usr/bin/env bash
# Unpacks the classes.jar of each AAR in $1 into the class folder $2 (Maven puts no AAR on a class path).
set -e
src=$(cd "$1" && pwd); out=$(cd "$2" && pwd)
for aar in "$src"/*.aar; do
	[ -e "$aar" ] || continue
	stamp="$out/.$(basename "$aar").unpacked"
	[ "$stamp" -nt "$aar" ] && continue
	tmp=$(mktemp -d)
	(cd "$tmp" && jar xf "$aar" classes.jar && cd "$out" && [ -f "$tmp/classes.jar" ] && jar xf "$tmp/classes.jar" || true)
	rm -rf "$tmp" "$out/META-INF/MANIFEST.MF"
	touch "$stamp"
done
