#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars: its classes go on the class path
# (target/classes, or target/test-classes for the test-only androidx.test ones) and its res/
# to Debian's aapt, which makes R.java and the packed resources apk from them and src/main/res.
# Writes the test_config.properties through which Robolectric reads that apk.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for f in $t/aars/*.aar; do
    d=$t/aar/$(basename $f .aar)
    out=$t/classes
    case $d in */androidx.test*) out=$t/test-classes ;; esac
    [ -d $d ] || (mkdir -p $d && cd $d && jar xf $f)
    if [ -f $d/classes.jar ] && [ ! -f $out/.aar/${d##*/} ]; then
        (cd $out && jar xf $d/classes.jar && rm -rf META-INF && mkdir -p .aar && touch .aar/${d##*/})
    fi
    [ $out = $t/classes ] || continue
    [ -d $d/res ] && res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -J $t/generated-sources/r -F $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.ralviria.laboresagricolas
END
