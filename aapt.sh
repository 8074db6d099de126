#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: classes into target/classes,
# resources into target/aar-res/<name>; then aapt makes R and target/resources.ap_.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/aar-res target/generated-sources/r
res_args=()
packages=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar-res/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qq -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    ${extra:+--extra-packages "$extra"} -F target/resources.ap_
# the app's own Manifest.java mirrors the permission class that aapt writes
rm -f target/generated-sources/r/com/cytavio/event/iffestival/Manifest.java
