#!/usr/bin/env bash
# Prepares the Android side of a plain Maven build (no Android Gradle plugin):
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aars/{main,test}
#  2. extracts their classes.jar (+ libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test-only AARs such as androidx.test:monitor), so javac and surefire see them
#  3. runs Debian's aapt (v1) over src/main/res + every main AAR's res/, generating R.java for the
#     app package, the other packages of this project that import an R, and each AAR package
#     (--extra-packages), and the binary resources apk that Robolectric loads
#  4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build dir}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# the project's own packages that import an R of their own, besides the manifest's package
OWN_PACKAGES=jp.co.fenrovex.ic.camcomapp.cw:jp.co.fenrovex.ic.camcomapp.cw.rc:jp.co.fenrovex.ic.camcomapp.share:jp.co.fenrovex.ic.eos.eosremote
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$OUT/aar" "$OUT/generated-sources/r" "$OUT/generated-test-resources/robolectric"
mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r" "$OUT/generated-test-resources/robolectric/com/android/tools"

res_args=(-S "$BASE/src/main/res")
pkgs=()
for scope in main test; do
  for aar in "$OUT"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d="$OUT/aar/$name"
    [ -d "$d" ] && continue            # test/ also lists the main AARs
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    dest="$OUT/classes"; [ "$scope" = test ] && dest="$OUT/test-classes"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && (cd "$dest" && jar xf "$j"); done
    rm -rf "$dest/META-INF"
    if [ "$scope" = main ] && [ -d "$d/res" ]; then
      # aapt v1 cannot read what AAPT2-era AARs hold: a forward @id/x reference in a layout,
      # <id name="x"/> in values, and format= on a framework attr inside <declare-styleable>
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
        -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' {} +
      [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
    fi
    if [ "$scope" = main ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
done

extra=$(IFS=:; echo "$OWN_PACKAGES${pkgs[*]:+:${pkgs[*]}}")
extra=${extra// /:}
assets="$BASE/src/main/assets"; [ -d "$assets" ] || { assets="$OUT/empty-assets"; mkdir -p "$assets"; }
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" -A "$assets" \
  --extra-packages "$extra"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
cat > "$OUT/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$assets
android_custom_package=$app_pkg
PROPS
echo "android-aar.sh: $(ls "$OUT"/aar | wc -l) AARs, R for $app_pkg, $OWN_PACKAGES and ${#pkgs[@]} library packages"
