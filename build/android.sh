#!/usr/bin/env bash
# Run by pom.xml at generate-sources: unpacks the aar libraries that Maven copied into target/aar-main
# and target/aar-test (their classes into target/classes or target/test-classes), compiles the app's
# and the libraries' resources with Debian's aapt into R classes and target/app.ap_, and writes the
# file through which Robolectric finds the manifest and that resource package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aar-main/*.aar "$t"/aar-test/*.aar; do
  name=$(basename "$aar" .aar) out=$t/classes
  if [[ $aar == */aar-test/* ]]; then
    [ -e "$t/aar-main/$name.aar" ] && continue
    out=$t/test-classes
  fi
  dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = "$t/classes" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  # The old support library's resources clash with androidx's of the same names; its R classes
  # are made from those (its package stays in --extra-packages).
  case $name in com.android.support.*|android.arch.*) continue;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=audio.fairytales.arabian
PROPS
