#!/bin/bash
# Build step (run by the pom in generate-sources): unpacks each AAR that the pom copied, merges
# their classes.jar
# into one jar for the class path, and lets Debian's aapt make R for the app and each library
# with resources, and the resource apk that Robolectric reads.
set -e
target=$1
aar=$target/aar
jar=$target/aar-classes.jar
for f in "$aar"/*.aar; do
    d=${f%.aar}
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
        rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$f")
    fi
done
if [ ! -f "$jar" ] || [ -n "$(find "$aar" -name classes.jar -newer "$jar")" ]; then
    rm -rf "$target/aar-merge" && mkdir -p "$target/aar-merge"
    for j in "$aar"/*/classes.jar; do (cd "$target/aar-merge" && jar xf "$j"); done
    rm -rf "$target/aar-merge/META-INF"
    jar cf "$jar" -C "$target/aar-merge" . && rm -rf "$target/aar-merge"
fi
res=() packages=()
for d in "$aar"/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
    "${res[@]}" --auto-add-overlay --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
