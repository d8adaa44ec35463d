#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path, and makes R and the resource apk with Debian's aapt from
# src/main/res and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/aapt"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt"
res=() packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -qo "$aar" -d "$dir"
  # Robolectric's test AARs go beside the tests, the others beside the app's classes.
  case "$name" in androidx.test*) out="$t/test-classes" ;; *) out="$t/classes" ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$out"
  done
  [[ $out == "$t/classes" ]] || continue
  [[ -d $dir/res ]] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
