#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin, from the repo root).
#  1. Copies the files listed in build/sources.txt plus every file under stubs/ into
#     target/selected-src/<package folders>/, the one main source root of kotlinc and javac.
#     If that set changed since the last build, target/classes is emptied first.
#  2. Unzips classes.jar and libs/*.jar of every AAR that maven-dependency-plugin copied to
#     target/aars/main (into target/classes) and target/aars/test (into target/test-classes):
#     Maven itself puts no AAR on a class path. META-INF/MANIFEST.MF is dropped, the rest of
#     META-INF (e.g. *.kotlin_module) is kept.
set -euo pipefail
cd "$(dirname "$0")/.."

T=target

# --- the explicit source set -------------------------------------------------------------------
SEL=$T/selected-src
LIST=build/sources.txt
rm -rf "$SEL"
mkdir -p "$SEL"
declare -A seen=()
status=0

add() { # <path relative to repo root>
  # The copy goes to the folder of its declared package (kotlinc finds Java sources only there),
  # which is also its folder under src/main/java or stubs when the tree is laid out as usual.
  local src=$1 pkg rel
  pkg=$(sed -n -E 's/^[[:space:]]*package[[:space:]]+([A-Za-z0-9_.]+).*/\1/p' "$src" | head -n1)
  rel=${pkg//.//}${pkg:+/}$(basename "$src")
  [ "${seen[$rel]:-}" = "$src" ] && return 1      # listed twice
  if [ -n "${seen[$rel]:-}" ]; then
    echo "ERROR: $src and ${seen[$rel]} both map to $rel" >&2; status=1; return 1
  fi
  seen[$rel]=$src
  mkdir -p "$SEL/$(dirname "$rel")"
  # A fresh mtime on purpose: javac then recompiles the whole module on every build, as kotlinc
  # does, so Java code is always checked against the current Kotlin classes (javac's own stale
  # check looks at .java files only and would miss a changed .kt file).
  cp "$src" "$SEL/$rel"
}

n=0
while IFS= read -r line || [ -n "$line" ]; do
  line=${line%%#*}                                  # comments
  line=${line//$'\r'/}
  line=${line#"${line%%[![:space:]]*}"}; line=${line%"${line##*[![:space:]]}"}   # trim
  [ -z "$line" ] && continue
  line=${line#./}
  case "$line" in
    src/main/java/*) ;;
    stubs/*)         continue ;;                   # stubs are always included below
    *) echo "ERROR: $LIST: '$line' is not under src/main/java/" >&2; status=1; continue ;;
  esac
  if [ ! -f "$line" ]; then
    echo "ERROR: $LIST: '$line' does not exist" >&2; status=1; continue
  fi
  if add "$line"; then n=$((n + 1)); fi
done < "$LIST"

s=0
if [ -d stubs ]; then
  while IFS= read -r -d '' f; do
    if add "$f"; then s=$((s + 1)); fi
  done < <(find stubs -type f \( -name '*.java' -o -name '*.kt' \) -print0)
fi

[ $status -eq 0 ] || { echo "ERROR: $LIST is not valid (see above)" >&2; exit 1; }
echo "[prepare] $n listed source files + $s stub files -> $SEL"

# When the set of files changes, classes of files no longer compiled must go too: javac removes
# its own old output, kotlinc doesn't. Then target/classes is emptied (the AARs are unzipped again).
for rel in "${!seen[@]}"; do echo "$rel ${seen[$rel]}"; done | sort > "$T/selected-src.list.new"
if [ -f "$T/selected-src.list" ] && ! cmp -s "$T/selected-src.list" "$T/selected-src.list.new"; then
  echo "[prepare] source set changed: emptying $T/classes"
  rm -rf "$T/classes"
fi
mv "$T/selected-src.list.new" "$T/selected-src.list"

# --- AAR classes -------------------------------------------------------------------------------
unpack_aars() { # <dir with .aar files> <class output dir>
  local aars=$1 out=$2 aar name stamp tmp jar
  mkdir -p "$out/.aars"
  for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    stamp=$out/.aars/$name
    [ "$stamp" -nt "$aar" ] && continue
    tmp=$(mktemp -d)
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$out"
    done
    rm -f "$out/META-INF/MANIFEST.MF"
    rm -rf "$tmp"
    touch "$stamp"
  done
}

unpack_aars "$T/aars/main" "$T/classes"
unpack_aars "$T/aars/test" "$T/test-classes"

# --- native library ----------------------------------------------------------------------------
# The stand-in for libsecheck.so (SecurityChecks' System.loadLibrary("secheck")), built for this
# machine; the tests and the launcher put target/native on java.library.path.
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$T/native"
if [ ! "$T/native/libsecheck.so" -nt stubs/native/secheck.c ]; then
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" stubs/native/secheck.c \
      -o "$T/native/libsecheck.so" -ldl
fi
