#!/usr/bin/env bash
# Part of the build (generate-sources): Maven puts no AAR on a class path, so this unzips each AAR
# listed in $1 (dependency:list) once, puts its classes.jar and libs/*.jar into target/classes
# (test-scope ones into target/test-classes), and builds the resources with Debian's aapt: the
# libraries' R classes, the resource APK and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target; aars=$target/aar; gen=$target/generated-sources/r
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(); packages=()
while read -r line; do
  case "$line" in *:aar:*) ;; *) continue ;; esac
  line=${line%% -- *}
  IFS=: read -r group artifact type version scope file <<< "$line"
  dir=$aars/$group.$artifact-$version
  classes=$target/classes; [ "$scope" = test ] && classes=$target/test-classes
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; unzip -qo "$file" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    # aapt 1 reads neither <id name="x"/> nor a format on <attr name="android:...">.
    for xml in "$dir"/res/values*/*.xml; do
      [ -f "$xml" ] && sed -i -E 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g;
        s/(<attr name="android:[^"]*") format="[^"]*"/\1/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g' "$xml"
    done
    touch "$dir/.done"
  fi
  [ "$scope" = test ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < "$1"
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --custom-package "${packages[0]}" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=jp.jalnevex.websmile
PROPS
