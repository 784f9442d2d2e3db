#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml); args: <project.basedir> <project.build.directory>
# Needs: apt-get install aapt android-framework-res unzip sqlite3
# Input: target/aar/main.list and target/aar/test.list, written by dependency:build-classpath
# (':'-separated paths of the resolved .aar files in the local repository).
#  1. unzips each AAR into target/aar/{main,test}/NN-name/ and its classes.jar (+ libs/*.jar)
#     into target/classes (main) or target/test-classes (test-only), where javac and surefire see them;
#  2. runs aapt over src/main/res + every main AAR's res/: writes R.java for the app package and
#     for every AAR package that has resources (--extra-packages), and target/resources.ap_,
#     the resource APK Robolectric loads (src/test/resources/com/android/tools/test_config.properties),
#     with the assets: each src/main/sql/NAME.sql made into NAME.sqlite, src/main/skmaps/ zipped
#     into SKMaps.zip.
set -euo pipefail
basedir=$1
target=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "aapt-package.sh: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "aapt-package.sh: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "aapt-package.sh: unzip not found: apt-get install unzip" >&2; exit 1; }
command -v sqlite3 >/dev/null || { echo "aapt-package.sh: sqlite3 not found: apt-get install sqlite3" >&2; exit 1; }

# 1. AARs
extract() {  # extract <list file> <aar dir> <classes dir>
  local list=$1 dir=$2 classes=$3 n=0 aar name
  rm -rf "$dir"
  mkdir -p "$dir" "$classes"
  [ -s "$list" ] || return 0
  IFS=: read -r -a aars < "$list" || true   # the list has no final newline
  for aar in "${aars[@]}"; do
    n=$((n + 1))
    name=$(printf '%02d-%s' "$n" "$(basename "$aar" .aar)")
    unzip -qo "$aar" -d "$dir/$name"
    for jar in "$dir/$name"/classes.jar "$dir/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
  # aapt 1 knows no <id name="x"/> (an aapt2 short form, used by lifecycle, savedstate, ...):
  # write it the long way. Only the extracted copies change, not the AARs.
  find "$dir" -path '*/res/values*' -name '*.xml' \
    -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
}
extract "$target/aar/main.list" "$target/aar/main" "$target/classes"
extract "$target/aar/test.list" "$target/aar/test" "$target/test-classes"

# 2. Resources. The app's res comes first: aapt treats every later -S as an overlay.
res_args=(-S "$basedir/src/main/res")
assets="$target/assets"
rm -rf "$assets"
mkdir -p "$assets"
for sql in "$basedir"/src/main/sql/*.sql; do
  if [ -f "$sql" ]; then sqlite3 -bail "$assets/$(basename "$sql" .sql).sqlite" < "$sql"; fi
done
if [ -d "$basedir/src/main/skmaps" ]; then
  (cd "$basedir/src/main/skmaps" && jar --create --no-manifest --file "$assets/SKMaps.zip" .)
fi
asset_args=(-A "$assets")
packages=()
for aar in "$target"/aar/main/*/; do
  aar=${aar%/}
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  # A library's code reads its resources through its own R class: generate one for
  # every AAR that declares resources (non-empty R.txt).
  if [ -s "$aar/R.txt" ]; then
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

gen="$target/generated-sources/aapt"
rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  ${asset_args[@]+"${asset_args[@]}"} \
  ${extra:+--extra-packages "$extra"} \
  -J "$gen" \
  -F "$target/resources.ap_"

echo "aapt-package.sh: $(( ${#res_args[@]} / 2 )) res dirs, R for the app + ${#packages[@]} library packages -> $target/resources.ap_"
