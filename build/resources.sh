#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin, from the repo root), after prepare.sh.
# Links the resources of every main AAR (target/aars/main) and of the app (src/main/res) with
# aapt2 against the API 29 framework-res.apk:
#   target/android/resources.ap_          resources.arsc + compiled XML + assets (for Robolectric)
#   target/android/ids.txt                the final resource id map (--emit-ids)
#   target/generated-sources/r/**/R.java  R of com.oplus.securepay and of every AAR package
#   target/test-classes/com/android/tools/test_config.properties   tells Robolectric about the above
# AAR res/ folders are patched so they link with aapt2 2.19 / API 29 (see BUILD-NOTES.md):
#   1. res folders qualified -v30 and up are deleted;
#   2. <attr name="android:lStar"/> becomes a local <attr name="android_lStar" format="float"/>;
#   3. material's <macro> resources are expanded (each @macro/NAME replaced by its value).
# The compiled AAR resources are cached in target/android/aar/<aar>/ until the AAR changes.
set -euo pipefail
cd "$(dirname "$0")/.."

AAPT2=${AAPT2:-/usr/lib/android-sdk/build-tools/debian/aapt2}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=com.oplus.securepay
MANIFEST=src/main/AndroidManifest.xml
STABLE_IDS=target/android/stable-ids.txt
A=target/android
R_OUT=target/generated-sources/r

for f in "$AAPT2" "$FRAMEWORK"; do
  [ -e "$f" ] || { echo "ERROR: $f missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
done
mkdir -p "$A/aar"
# The ids that the code holds as numbers, pinned by name (build/stable-ids.py).
python3 build/stable-ids.py > "$STABLE_IDS"

patch_res() { # <res dir>
  local res=$1 d base
  for d in "$res"/*/; do
    base=$(basename "$d")
    if [[ $base =~ -v([0-9]+)(-|$) ]] && (( BASH_REMATCH[1] >= 30 )); then rm -rf "$d"; fi
  done
  { grep -rlZ --include='*.xml' 'name="android:lStar"' "$res" || true; } \
    | xargs -0 -r perl -pi -e 's{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g'
  if grep -rqs --include='*.xml' '<macro ' "$res"; then
    perl -e '
      use strict; use File::Find;
      my $res = shift; my (%macro, @files);
      find(sub { push @files, $File::Find::name if /\.xml$/ }, $res);
      for my $f (grep { m{/values[^/]*/[^/]+$} } @files) {
        local $/; open my $in, "<", $f or die; my $x = <$in>; close $in;
        my $n = ($x =~ s{\s*<macro\s+name="([^"]+)"\s*>(.*?)</macro>}{$macro{$1} = $2; ""}gse);
        if ($n) { open my $out, ">", $f or die; print $out $x; close $out; }
      }
      for (1..5) { for my $k (keys %macro) { $macro{$k} =~ s{\@macro/([\w.]+)}{$macro{$1} // die "unknown macro $1\n"}ge } }
      for my $f (@files) {
        local $/; open my $in, "<", $f or die; my $x = <$in>; close $in;
        my $n = ($x =~ s{\@macro/([\w.]+)}{$macro{$1} // die "unknown macro $1 in $f\n"}ge);
        if ($n) { open my $out, ">", $f or die; print $out $x; close $out; }
      }' "$res"
  fi
}

flats=()
extra=()
for aar in target/aars/main/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d=$A/aar/$name
  if ! [ "$d/.done" -nt "$aar" ] || ! [ "$d/.done" -nt "$0" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || true
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      patch_res "$d/res"
      "$AAPT2" compile --dir "$d/res" -o "$d/flat.zip" || { echo "ERROR: aapt2 compile failed for $name" >&2; exit 1; }
    fi
    touch "$d/.done"
  fi
  [ -f "$d/flat.zip" ] && flats+=(-R "$d/flat.zip")
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && extra+=("$pkg")
  fi
done

if [ -d src/main/res ]; then
  rm -f "$A/app.zip"
  "$AAPT2" compile --dir src/main/res -o "$A/app.zip" || { echo "ERROR: aapt2 compile of src/main/res failed" >&2; exit 1; }
  flats+=(-R "$A/app.zip")   # last: with -R the last overlay wins
fi

link_args=(-o "$A/resources.ap_" -I "$FRAMEWORK" --manifest "$MANIFEST" --auto-add-overlay
           --java "$A/r" --stable-ids "$STABLE_IDS" --emit-ids "$A/ids.txt")
if [ ${#extra[@]} -gt 0 ]; then
  link_args+=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd:)")
fi
[ -d src/main/assets ] && link_args+=(-A src/main/assets)
rm -rf "$A/r"
"$AAPT2" link "${link_args[@]}" "${flats[@]}" || { echo "ERROR: aapt2 link failed" >&2; exit 1; }

# Copy the R.java files that changed only, so javac does not see every build as a change.
mkdir -p "$R_OUT"
(cd "$A/r" && find . -name '*.java') | while IFS= read -r f; do
  if ! cmp -s "$A/r/$f" "$R_OUT/$f"; then mkdir -p "$(dirname "$R_OUT/$f")"; cp "$A/r/$f" "$R_OUT/$f"; fi
done
(cd "$R_OUT" && find . -name '*.java') | while IFS= read -r f; do
  [ -f "$A/r/$f" ] || rm -f "$R_OUT/$f"
done

cfg=target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$A/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "[resources] linked ${#extra[@]} AAR packages + app -> $A/resources.ap_"
