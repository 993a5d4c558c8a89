#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved and runs Debian's aapt over the app's and the AARs' resources:
# the AARs' classes go to target/classes (test AARs to target/test-classes), R goes to
# target/generated-sources/r and the resources to target/resources.ap_, which Robolectric loads.
# Usage: build/resources.sh FRAMEWORK_RES_APK   (run from the project's root by Maven)
set -euo pipefail
framework="$1"
target=target
gen="$target/generated-sources/r"
rm -rf "$target/aars" "$gen"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$gen"

main_aars=$(tr ':' '\n' < "$target/aar-main.txt" | grep -v '^$' || true)
test_aars=$(tr ':' '\n' < "$target/aar-test.txt" | grep -v '^$' || true)

res_args=()
packages=()
i=0
unpack() { # $1 = aar, $2 = classes dir; prints the unpacked folder
  i=$((i + 1))
  local dir="$target/aars/$i-$(basename "$1" .aar)"
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x "META-INF/*" >/dev/null 2>&1; fi
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x "META-INF/*" >/dev/null 2>&1; done
  unpacked="$dir"
}
for aar in $main_aars; do
  unpack "$aar" "$target/classes"
  if [ -d "$unpacked/res" ] && [ -n "$(ls -A "$unpacked/res")" ]; then res_args+=(-S "$unpacked/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$unpacked/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case " ${packages[*]:-} " in *" $pkg "*) ;; *) packages+=("$pkg");; esac
done
for aar in $test_aars; do
  case "$main_aars" in *"$aar"*) continue;; esac
  unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
# the first commit holds Manifest.java; aapt's copy would clash with it
find "$gen" -name Manifest.java -delete
