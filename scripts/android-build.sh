#!/usr/bin/env bash
# Puts the AndroidX AARs' classes on the class paths, compiles the resources with aapt into R.java and
# the resource package, and tells Robolectric where they are. Run by Maven at generate-sources.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res_args=() packages=()

unpack() { # unpack AAR INTO: its classes into INTO, its resources for aapt
  local aar=$1 into=$2 name
  name=$(basename "$aar" .aar)
  rm -rf "$t/aar-x/$name" && mkdir -p "$t/aar-x/$name" && unzip -qo "$aar" -d "$t/aar-x/$name"
  for jar in "$t/aar-x/$name"/classes.jar "$t/aar-x/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$into"
  done
  if [ "$into" = "$t/classes" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar-x/$name/AndroidManifest.xml" | head -1)")
    if [ -d "$t/aar-x/$name/res" ]; then
      find "$t/aar-x/$name/res" -path '*values*' -name '*.xml' \
        -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
      res_args+=(-S "$t/aar-x/$name/res")
    fi
  fi
}

main_names=()
for aar in $t/aar/main/*/*.aar; do unpack "$aar" $t/classes; main_names+=("$(basename "$aar")"); done
for aar in $t/aar/test/*/*.aar; do
  [[ " ${main_names[*]} " == *" $(basename "$aar") "* ]] || unpack "$aar" $t/test-classes
done

extra=$(IFS=:; echo "${packages[*]}"):sqip.internal
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  -S src/main/res "${res_args[@]}" -J $t/generated-sources/r --extra-packages "$extra" \
  -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=sqip.verifybuyer
EOF
