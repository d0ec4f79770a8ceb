#!/bin/bash
# Android part of the Maven build: unpacks the AARs' classes, compiles the resources with aapt into
# target/resources.ap_ and writes the R classes (the app's and one per library package).
# Called by exec-maven-plugin in generate-sources, from the project's root.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r
res_args=()
pkgs=()
for aar in $(tr ':' '\n' < $T/aars.txt); do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
      # aapt 1 reads no aapt2-only forms: rewrite this private copy
      rm -rf "$dir"/res/*-v3[0-9]* "$dir"/res/*-v3[0-9]
      find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e \
        's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
         s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
         s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g;
         s/<dimen name="([^"]+)">(-?[0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$dir/AndroidManifest.xml")")
  fi
done
# AARs only the tests use (androidx.test:monitor, which Robolectric brings): classes to test-classes
mkdir -p $T/test-classes
for aar in $(tr ':' '\n' < $T/test-aars.txt); do
  case ":$(cat $T/aars.txt):" in *":$aar:"*) continue ;; esac
  [ -f "$aar" ] || continue
  unzip -p "$aar" classes.jar > $T/aar/test.jar && unzip -q -o $T/aar/test.jar -d $T/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res_args[@]}" "${assets[@]}" -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.ap_
# One full R for the app (inner classes left open), and each library's R as empty subclasses of it
APP=$T/generated-sources/r/com/calvenix/applock/R.java
perl -pi -e 's/public static final class (\w+) \{/public static class $1 {/' $APP
classes=$(perl -ne 'print "$1\n" if /public static class (\w+) \{/' $APP)
for p in "${pkgs[@]}"; do
  f=$T/generated-sources/r/${p//.//}/R.java
  { echo "package $p;"; echo "public final class R {"
    for c in $classes; do echo "  public static final class $c extends com.calvenix.applock.R.$c {}"; done
    echo "}"; } > "$f"
done
