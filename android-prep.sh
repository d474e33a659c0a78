#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied the AARs to target/aar/{main,test}. It
#  1. puts each AAR's classes.jar (and libs/*.jar) onto the class path by unzipping it into
#     target/classes (main AARs) or target/test-classes (test-only AARs);
#  2. compiles app + AAR resources with Debian's aapt into target/resources.ap_ and
#     R.java for the app package and every AAR package that has resources, then javac's them;
#  3. writes com/android/tools/test_config.properties so Robolectric (binary resources mode)
#     finds the manifest, the .ap_ (which also holds src/main/assets) and the R package.
set -euo pipefail
cd "$(dirname "$0")"
T=target; X=$T/aar-x; GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
ANDROID_ALL=$1   # org.robolectric:android-all jar (API 35), for the ids of newer framework symbols
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
STAMP=$T/android-prep.done
if [ -f $STAMP ] && [ -z "$(find pom.xml "$0" $MANIFEST src/main/res src/main/assets -newer $STAMP 2>/dev/null | head -1)" ]; then
  echo "android-prep: up to date"; exit 0
fi
rm -f $STAMP

# 1. classes ------------------------------------------------------------------------------
rm -rf $X $GEN; mkdir -p $X $GEN $T/classes $T/test-classes
extract() {  # $1 = aar, $2 = class output dir
  local n d j f; n=$(basename "$1" .aar); d=$X/$n
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]   # 11: no META-INF to exclude
    for f in $(unzip -Z1 "$j" 'META-INF/*' 2>/dev/null | grep -v '/$' || true); do
      case $f in
        # keep every library's Kotlin module file (equal names would overwrite each other)
        *.kotlin_module) unzip -p "$j" "$f" > "$2/META-INF/$n--${f##*/}" ;;
        # merge ServiceLoader registrations instead of overwriting them
        META-INF/services/*) mkdir -p "$2/META-INF/services"; { unzip -p "$j" "$f"; echo; } >> "$2/$f" ;;
      esac
    done
  done
}
mkdir -p $T/classes/META-INF $T/test-classes/META-INF
rm -rf $T/classes/META-INF/services $T/test-classes/META-INF/services
for a in $T/aar/main/*.aar; do extract "$a" $T/classes; done
for a in $T/aar/test/*.aar; do [ -f "$T/aar/main/$(basename "$a")" ] || extract "$a" $T/test-classes; done

# 2. resources ----------------------------------------------------------------------------
RES=(-S src/main/res); RESDIRS=(src/main/res $MANIFEST); PKGS=()
for d in $X/*/; do
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res"); RESDIRS+=("$d/res")
    # aapt1 predates the <id name="x"/> shorthand that newer AARs use
    grep -rlZ '<id name=' "$d/res" | xargs -0r sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' || true
  fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -v "^$PKG\$" | paste -sd:)

# framework-res.apk is API 29 (Debian 12). Framework symbols the resources use that it lacks
# (android:lStar, @android:color/system_*, ...) go into a small supplement package "android"
# that carries their real API 35 ids, read from android-all's android.R classes; aapt takes it
# as a second -I. Symbols whose ids differ between the two are reported.
{ grep -rhoE '@android:[a-z]+/[A-Za-z0-9_.]+' "${RESDIRS[@]}" | sed 's/^@android://'
  grep -rhoE '\?android:(attr/)?[A-Za-z0-9_]+' "${RESDIRS[@]}" | sed -E 's/^\?android:(attr\/)?/attr\//'
  grep -rhoE '"android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=' "${RESDIRS[@]}" | sed -E 's/^"?android:([A-Za-z0-9_]+).*/attr\/\1/'
  grep -rhoE 'parent="android:[A-Za-z0-9_.]+"' "${RESDIRS[@]}" | sed -E 's/parent="android:(.*)"/style\/\1/'
} | sort -u > $T/fw-used.txt
aapt dump resources $FW | sed -n 's/.*spec resource \(0x[0-9a-f]*\) android:\([a-z]*\/[^:]*\):.*/\2 \1/p' > $T/fw-ids.txt
{ javap -constants -cp "$ANDROID_ALL" $(cut -d/ -f1 $T/fw-used.txt | sort -u | sed 's/^/android.R$/') 2>/dev/null || true; } |
  awk '/class android\.R\$/ { t = $0; sub(/.*android\.R\$/, "", t); sub(/[ {].*/, "", t) }
       / static final int / { v = $7; sub(/;/, "", v); printf "%s/%s 0x%08x\n", t, $5, v }' > $T/android-all-ids.txt
awk 'FNR == 1 { f++ }
     f == 1 { fw[$1] = $2; next }
     f == 2 { a35[$1] = $2; next }
     { k = $1; i = index(k, "/"); n = substr(k, i + 1); gsub(/\./, "_", n); id = a35[substr(k, 1, i) n]
       if (!(k in fw)) { if (id != "") print k, id }
       else if (id != "" && id != fw[k]) print "android-prep: WARNING " k " is " fw[k] " in framework-res, " id " in android-all" > "/dev/stderr" }' \
  $T/fw-ids.txt $T/android-all-ids.txt $T/fw-used.txt > $T/fw-missing.txt
SUPP=()
if [ -s $T/fw-missing.txt ]; then
  S=$T/fw-supplement; mkdir -p $S/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $S/AndroidManifest.xml
  { echo '<resources>'
    while read -r sym id; do
      t=${sym%%/*}; n=${sym#*/}
      case $t in
        attr)  echo "<attr name=\"$n\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>" ;;
        color) echo "<color name=\"$n\">#00000000</color>" ;;
        dimen) echo "<dimen name=\"$n\">0dp</dimen>" ;;
        style) echo "<style name=\"$n\"/>" ;;
        *)     echo "<item type=\"$t\" name=\"$n\"/>" ;;
      esac
      echo "<public type=\"$t\" name=\"$n\" id=\"$id\"/>"
    done < $T/fw-missing.txt
    echo '</resources>'; } > $S/res/values/values.xml
  aapt package -f -x -M $S/AndroidManifest.xml -S $S/res -F $T/fw-supplement.apk
  SUPP=(-I $T/fw-supplement.apk)
  echo "android-prep: $(wc -l < $T/fw-missing.txt) framework symbols newer than framework-res.apk supplied from android-all"
fi

# the manifest Robolectric reads also declares ComponentActivity, the host activity of Compose's
# createComposeRule (what the ui-test-manifest library would merge in)
mkdir -p $T/test-manifest
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  $MANIFEST > $T/test-manifest/AndroidManifest.xml
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M $T/test-manifest/AndroidManifest.xml -I $FW "${SUPP[@]}" "${RES[@]}" "${ASSETS[@]}" \
  -J $GEN --extra-packages "$EXTRA" -F $T/resources.ap_ \
  2> >(grep -v -e 'ResTable_typeSpec entry count inconsistent' -e 'is beyond type entryCount' >&2)
javac -nowarn -d $T/classes $(find $GEN -name R.java)

# 3. Robolectric ---------------------------------------------------------------------------
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/test-manifest/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-prep: $(ls $T/aar/main | wc -l) main + $(ls $T/aar/test | wc -l) test AARs, R for $PKG and $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages"
touch $STAMP
