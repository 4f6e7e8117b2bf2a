#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that it copied to target/aar, puts their
# classes on the class paths, links their resources and src/main/res with Debian's aapt2 into
# target/resources.ap_ (R sources in target/generated-sources/r) and tells Robolectric where it is.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar/x" "$t/res" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/res" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
libs=() packages=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/x/$name
    unzip -qo "$aar" -d "$dir"
    case $aar in */test/*) classes=$t/test-classes ;; *) classes=$t/classes ;; esac
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ] && [ "$classes" = "$t/classes" ]; then
        rm -rf "$dir"/res/*-v3[0-9]*   # API 30+ resources don't link against framework-res 29
        aapt2 compile --dir "$dir/res" -o "$t/res/$name.zip"
        libs+=(-R "$t/res/$name.zip")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
        # androidx.cardview keeps its own R.java in src/main/java, with the numbers of stable-ids.txt
        [ "$package" = androidx.cardview ] || packages+=("$package")
    fi
done
aapt2 compile --dir src/main/res -o "$t/res/app.zip"
aapt2 link -o "$t/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --java "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids src/main/stable-ids.txt \
    --auto-add-overlay "${libs[@]}" -R "$t/res/app.zip"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.obririo.serviciowifi
EOF
