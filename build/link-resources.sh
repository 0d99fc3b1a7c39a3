#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied into target/aar/: unpacks them,
# puts their classes into target/classes, and links the app's res/ with theirs through Debian's
# aapt into target/resources.apk (what Robolectric loads) and the libraries' R classes.
set -euo pipefail
cd target
rm -rf aar-res generated-sources/aapt aar/*/
mkdir -p aar-res generated-sources/aapt classes
res=() packages=()
for file in aar/*.aar; do
    name=$(basename "$file" .aar)
    aar=aar/$name/
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
    [ -d "$aar"res ] || continue
    cp -r "$aar"res "aar-res/$name"
    # three spellings of the Gradle plugin's resource compiler that this aapt does not read
    find "aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} +
    find "aar-res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "aar-res/$name")
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/aapt -F resources.apk
# the committed R classes of the app and of RecyclerView stand
rm generated-sources/aapt/com/example/festpunktfeld/R.java generated-sources/aapt/androidx/recyclerview/R.java
