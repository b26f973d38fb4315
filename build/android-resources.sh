#!/usr/bin/env bash
# Run by Maven in generate-sources, with the build folder (target/) as its argument. Maven puts no
# .aar on a classpath, so this unpacks each AndroidX .aar that copy-dependencies left in aars/: its
# classes go to classes/, its resources beside the app's. aapt then compiles them with the manifest
# and assets into resources.ap_ (read by Robolectric) and writes R for the app and each library.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$1"
rm -rf aar-res generated-sources/r
mkdir -p aar-res classes generated-sources/r
res=() packages=()
for aar in aars/*.aar; do
  dir=aar-res/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd classes && jar xf "../$jar"); fi
  done
  if [ -d "$dir/res" ]; then
    # aapt 10 knows no <id name="x"/>; <item type="id" name="x"/> says the same.
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf classes/META-INF
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
