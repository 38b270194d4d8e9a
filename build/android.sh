#!/bin/sh
# Unpacks each AAR (Maven puts none on a class path): its classes go where javac and the tests read
# classes, its res/ to aapt. aapt reads the app's res/ first (so it wins), Capacitor's and the AARs',
# and writes R for the app and each library package, except the two whose R classes are the app's
# own files (androidx.cardview, androidx.coordinatorlayout: res/values/public.xml keeps their ids).
# Usage: android.sh AAR_DIR CAPACITOR_RES FRAMEWORK_RES TARGET_DIR CLASSES_DIR
set -e
mkdir -p "$5"
aars=$(cd "$1" && pwd); capres=$2; framework=$3; target=$4; classes=$(cd "$5" && pwd)
dirs="-S src/main/res -S $capres"
pkgs=com.getcapacitor.android
mkdir -p "$target/generated-sources/r"
for aar in "$aars"/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar" && if [ -f classes.jar ]; then cd "$classes" && jar xf "$dir/classes.jar"; fi)
  # Debian's aapt reads <id> in values as <item type="id">, and its framework-res has no android:lStar.
  [ -d "$dir/res" ] && dirs="$dirs -S $dir/res" && find "$dir/res" -name '*.xml' -path '*values*' \
    -exec sed -i -e 's|<id name=|<item type="id" name=|g' -e '/<attr name="android:lStar"/d' {} +
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  case "$pkg" in
    androidx.cardview|androidx.coordinatorlayout|"") ;;
    *) pkgs="$pkgs:$pkg" ;;
  esac
done
rm -rf "$classes/META-INF"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $dirs \
  -A "$target/merged-assets" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$pkgs"
