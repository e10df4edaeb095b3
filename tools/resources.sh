#!/usr/bin/env bash
# Build step (run by Maven in generate-sources, see ANDROID.md): puts the AARs' classes on the
# class path, jetifies the two support-library AARs, and compiles the resources with Debian's aapt
# into target/resources.ap_ and the R classes under target/generated-sources/r.
# JETIFIER_CP: the class path of jetifier-processor (handed in by the pom).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JETIFY="com.afollestad.material-dialogs.core-0.9.6.0 me.zhanghai.android.materialprogressbar.library-1.4.2"
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_dirs=() packages=(com.daasuu.cat)
for side in main test; do
  out="$T/classes"; [ "$side" = test ] && out="$T/test-classes"
  for aar in "$T/aars/$side"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [[ " $JETIFY " == *" $name "* ]]; then
      java -cp "$JETIFIER_CP" tools/Jetify.java "$aar" "$T/aar/$name-androidx.aar"
      aar="$T/aar/$name-androidx.aar"
    fi
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"; done
    [ "$side" = main ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
      # aapt 1 refuses <id name="x"/> and format= on attributes of the android: namespace
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
      res_dirs+=(-S "$dir/res")
    fi
  done
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
