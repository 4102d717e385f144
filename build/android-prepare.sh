#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes, test ones in target/test-classes), packages the app's resources with theirs
# through Debian's aapt, writes the library R classes, and tells Robolectric where all of it is.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/aapt"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt"
res_args=()
for set in main test; do
  dest="$t/classes"; [ "$set" = test ] && dest="$t/test-classes"
  for aar in "$t/aars/$set"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$t/aar/$set/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/MANIFEST.MF'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF'; done
    if [ "$set" = main ] && [ -d "$dir/res" ]; then
      # aapt 1 reads neither the short <id name=".."/> form nor the API 31 attr android:lStar.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"/d' {} +
      res_args+=(-S "$dir/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages androidx.activity:androidx.core:androidx.customview.poolingcontainer:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.startup:androidx.compose.ui:androidx.compose.ui.graphics:androidx.compose.foundation:androidx.compose.material3 \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
# The app's own R.java is tracked under src/main/java.
rm -f "$t/generated-sources/aapt/com/example/fuelmanager/R.java"
root=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.example.fuelmanager
PROPS
