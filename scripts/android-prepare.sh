#!/usr/bin/env bash
# Prepares the Android parts of the Maven build: puts the classes of the AAR dependencies on the class
# path, runs aapt for R.java and the resource table, writes BuildConfig and Robolectric's test config.
# Usage: android-prepare.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
B=$1
FRAMEWORK=$2
BASE=$(cd "$(dirname "$0")/.." && pwd)
PKG=com.drabevel.collector
GEN=$B/generated-sources/android
A=$B/android
rm -rf "$A" "$GEN"
mkdir -p "$A/aar" "$A/res" "$A/assets" "$GEN" "$B/classes" "$B/test-classes" "$B/generated-test-resources/android/com/android/tools"

# Unpacks an AAR and extracts its jars into a class directory.
unpack() {
    local aar=$1 dest=$2 dir
    dir=$A/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    rm -f "$dest"/META-INF/*.SF "$dest"/META-INF/*.RSA "$dest"/META-INF/*.DSA "$dest"/module-info.class
    return 0
}

PACKAGES=()
RES_ARGS=()
for aar in "$B"/aars/main/*.aar; do
    unpack "$aar" "$B/classes"
done
for aar in "$B"/aars/test/*.aar; do
    [ -f "$B/aars/main/$(basename "$aar")" ] || unpack "$aar" "$B/test-classes"
done
for dir in "$A"/aar/*/; do
    name=$(basename "$dir")
    if [ -d "$dir/res" ]; then
        # Debian's aapt v1 refuses <id name=".."/> and the API 31 attribute android:lStar.
        cp -r "$dir/res" "$A/res/$name"
        find "$A/res/$name" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#android:lStar="[^"]*"##g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
        RES_ARGS+=(-S "$A/res/$name")
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$A/assets/"
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

sed "s/\${applicationId}/$PKG/g" "$BASE/src/main/AndroidManifest.xml" > "$A/AndroidManifest.xml"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M "$A/AndroidManifest.xml" -I "$FRAMEWORK" \
    -S "$BASE/src/main/res" "${RES_ARGS[@]}" -A "$A/assets" -J "$GEN" \
    --extra-packages "$EXTRA" -F "$A/resources.ap_"
# Alias for the attribute removed above, which androidx.core's code still names.
find "$GEN" -name R.java -exec sed -i -E \
    's/^(\s*public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar=\3;/' {} +

mkdir -p "$GEN/com/drabevel/collector"
cat > "$GEN/com/drabevel/collector/BuildConfig.java" <<JAVA
package $PKG;

public final class BuildConfig {
    public static final long BUILD_TIME_MS = $(date +%s%3N)L;
}
JAVA

cat > "$B/generated-test-resources/android/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$A/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$A/assets
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
PROPS
