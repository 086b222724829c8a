#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpack the AARs that maven-dependency-plugin copied
# into target/aars, put their classes into target/classes (javac, kotlinc and surefire all see it),
# rewrite aapt2-only syntax in their res/ for Debian's aapt 1, then have aapt compile the app's and the
# libraries' resources into target/android/resources.ap_ and write com.sylemex.zalnovel.R plus a small
# R for every library package (its nested classes extend the app's, which hold all the ids).
set -euo pipefail
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
T="${2:-target}"
APP_PKG=com.sylemex.zalnovel
GEN=$T/generated-sources/r
mkdir -p $T/aars $T/classes/.aar-stamps $T/tmp $T/android/assets "$GEN"

res_dirs=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  stamp=$T/classes/.aar-stamps/$name
  if [ ! -e "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
      # aapt 1: <id name=x/> is <item type="id" name=x/>; no format on android: attrs in styleables
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
      # a forward @id/x before its @+id/x is refused: declare it where used
      find "$dir/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/android/assets/
    touch "$stamp"
  fi
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/android/assets/

cp src/main/AndroidManifest.xml $T/android/AndroidManifest.xml
app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  "${app_res[@]}" "${res_dirs[@]}" -A $T/android/assets -J "$GEN" -F $T/android/resources.ap_

APP_R=$GEN/${APP_PKG//.//}/R.java
sed -i -e 's/public static final class /public static class /' "$APP_R"

for dir in $T/aars/*/; do
  rtxt=$dir/R.txt
  [ -s "$rtxt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] || continue
  out=$GEN/${pkg//.//}/R.java
  [ -e "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    echo "  private R() {}"
    for type in $(awk '{print $2}' "$rtxt" | sort -u); do
      grep -q "public static class $type " "$APP_R" || continue
      echo "  public static final class $type extends $APP_PKG.R.$type {}"
    done
    echo "}"
  } > "$out"
done
