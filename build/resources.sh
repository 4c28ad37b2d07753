#!/usr/bin/env bash
# Unpacks the AARs onto the class path and turns the app's and the AARs' resources into
# R classes and a resource APK that Robolectric reads (Debian's aapt; framework-res.apk).
set -euo pipefail
T=target
APP=pdb.app
OWN="pdb.app.chat pdb.app.base pdb.app.common pdb.app.wording"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=()
pkgs=""
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
        done
        if [ -d "$d/res" ]; then
            # Forms aapt v1 cannot read, and attributes newer than framework-res.apk.
            find "$d/res" -name '*.xml' -exec sed -i -E \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/(<attr) format="[^"]*" (name="android:)/\1 \2/g' \
                -e 's/="@id\//="@+id\//g' \
                -e 's/ android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"/d' \
                -e 's/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="\1">\2<\/item>/g' {} +
            find "$d/res" -name '*.xml' -exec sed -i -E '/<macro /d' {} +
        fi
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs="$pkgs $(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    $( [ -d src/main/assets ] && echo -A src/main/assets ) -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_
R=$T/generated-sources/r/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' $R
types=$(grep -o 'public static class [a-z_]*' $R | awk '{print $4}')
for p in $OWN $pkgs; do
    [ "$p" = "$APP" ] && continue
    dir=$T/generated-sources/r/${p//.//}
    mkdir -p "$dir"
    {
        echo "package $p;"
        echo "public final class R {"
        for t in $types; do
            [ -f "src/main/java/${p//.//}/R\$$t.java" ] || echo "    public static final class $t extends $APP.R.$t {}"
        done
        echo "}"
    } > "$dir/R.java"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP
PROPS
