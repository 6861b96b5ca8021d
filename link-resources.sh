#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources): unpacks the AARs copied into target/aars, puts their
# classes beside the app's (test-only ones beside the tests'), and links the app's resources and
# the AARs' with Debian's aapt into R classes and target/resources.ap_.
set -eu
cd "$(dirname "$0")/target"
res=() packages=()
mkdir -p aar
for aar in aars/*/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    out=classes; [[ $aar == aars/test/* ]] && out=test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$out"; fi
    done
    [[ $aar == aars/test/* ]] && continue
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p generated-sources/r assets
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
