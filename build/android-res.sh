#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven copied to target/aars: their classes go to
# target/classes (androidx.test's monitor to target/test-classes), their res are gathered. Then aapt
# builds target/resources.ap_ and the R classes from the app's, Capacitor's and the libraries' res,
# and Robolectric is told where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
T=target
CAP=node_modules/@capacitor/android/capacitor/src/main
GEN=$T/generated-sources/r
rm -rf $T/aar $GEN
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $GEN
pkgs=com.getcapacitor.android:com.evdedex.infra.messaging_ui
res=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -qo "$aar" -d "$dir"
  out=$T/classes
  case $name in monitor-*) out=$T/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.viewpager's R is one of the sources.
  if [ "$pkg" != androidx.viewpager ] && { [ -s "$dir/R.txt" ] || [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; }; then
    pkgs="$pkgs:$pkg"
  fi
  if [ -d "$dir/res" ]; then
    # What aapt 10 cannot read: <id name=".."/>, format= on android: attrs, and android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' \
      -e '/<attr name="android:lStar"\s*\/>/d' \
      -e 's/ android:lStar="[^"]*"//g' {} +
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res -S $CAP/res "${res[@]}" -A src/main/assets -A $CAP/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J $GEN -F $T/resources.ap_
core=$GEN/androidx/core/R.java
if grep -q 'ColorStateListItem_lStar' $core; then
  sed -i 's/\(public static final int ColorStateListItem_lStar *= *\([0-9]*\);\)/\1\n        public static final int ColorStateListItem_android_lStar=\2;/' $core
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=com.app.android
EOF
