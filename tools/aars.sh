#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files: their classes.jar (and libs/*.jar) go into
# target/classes, so that they are on the class path; then builds the R classes and the resource
# package that Robolectric loads with Debian's aapt (packages aapt, android-framework-res), from
# src/main/res, src/main/assets and the AARs' res/.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
# R packages the app's own code imports, besides the manifest's package.
app_packages=(com.calbeza.feature.startup com.calbeza.core com.elleTia)

rm -rf "$target/aar" "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]; fi
    # Kotlin finds a library's top-level functions (Compose, core-ktx...) through its META-INF/*.kotlin_module;
    # those newer than Kotlin 2.2 can read (metadata 2.4+) are left out
    if [ -f "$jar" ]; then for m in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null); do
      out="$target/classes/META-INF/$(basename "$dir")-$(basename "$m")"
      mkdir -p "$target/classes/META-INF"; unzip -p "$jar" "$m" > "$out"
      read -r major minor < <(od -An -tu4 --endian=big -j4 -N8 "$out")
      if [ "$major" -gt 2 ] || { [ "$major" -eq 2 ] && [ "$minor" -gt 3 ]; }; then rm "$out"; fi; done; fi
  done
done
rm -rf "$target/aar-files"  # copied anew by each build, so a library left behind by a version change is not unpacked again
mkdir -p "$target/aar-res" "$target/generated-sources/r"
res_args=(-S "$top/src/main/res")
packages=("${app_packages[@]}")
for dir in "$target"/aar/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] || continue
  cp -r "$dir/res" "$target/aar-res/$name"
  # What Debian's aapt (Android 10) can't read is rewritten in the copy (tools/aapt-compat.py).
  python3 "$top/tools/aapt-compat.py" "$target/aar-res/$name"
  res_args+=(-S "$target/aar-res/$name")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$top/src/main/assets" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar, an attribute this aapt lacks (dropped
# above): it gets the index of the library's own lStar, which colour state lists set in its place.
find "$target/generated-sources/r" -name R.java -exec sed -i \
  's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
# Robolectric finds the resource package and manifest through this file on the class path.
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.calbeza.sportsbook
PROPS
