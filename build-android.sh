#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the AAR dependencies onto the class
# paths and links the resources with Debian's aapt into R.java and an apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/ids-res
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/ids-res/values $T/tmp

unpack() { # aar, classes dir
  local d=$T/aars/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  if [ "$2" = $T/classes ] && [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    RES+=(-S "$d/res"); DIRS+=("$d/res")
    PKGS+=("$(sed -nE 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
RES=(); DIRS=(); PKGS=()
main=$(cat $T/aar-main.txt; echo)
for a in ${main//:/ }; do unpack "$a" $T/classes; done
tests=$(cat $T/aar-test.txt; echo)
for a in ${tests//:/ }; do case ":$main:" in *":$a:"*) ;; *) unpack "$a" $T/test-classes;; esac; done

# aapt 1 wants every id declared before an @id refers to it
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "${DIRS[@]}" | sed 's#@+id/##' | sort -u \
    | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'; } > $T/ids-res/values/ids.xml

extra=$(printf '%s\n' "${PKGS[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${RES[@]}" -S $T/ids-res --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.glopstock
P
