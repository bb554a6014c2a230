#!/usr/bin/env bash
# Android part of the build, run by Maven (generate-sources): unpacks the AARs that Maven copied
# to TARGET/aars (classes into TARGET/classes, resources for aapt), packages src/main/res with
# Debian's aapt into TARGET/resources.ap_, generates the R classes of the AARs' packages and of
# ir.lanbelio.creditreader, builds the card OCR models' stand-in, the native engine stand-in and
# the server stand-in's certificate.
set -euo pipefail
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/native"
pkgs=(ir.lanbelio.creditreader)
resdirs=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out="$T/aar-res/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$out" 2>/dev/null || true
    unzip -p "$aar" classes.jar > "$out/classes.jar" 2>/dev/null || true
    [ -s "$out/classes.jar" ] && (cd "$T/classes" && unzip -q -o "$(readlink -f "../aar-res/$name/classes.jar")")
    # Debian's aapt rejects <id name="x"/> of newer AARs.
    [ -d "$out/res" ] && find "$out/res" -name '*.xml' -path '*values*' \
      -exec sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:(lStar)"[[:space:]]*/>##g' {} +
  fi
  # The support library's resources are the same as androidx core's: only its classes are used.
  case "$name" in support-*) continue ;; esac
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    resdirs+=(-S "$out/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done
# The card OCR models' stand-in (stubs/cardmodels), written into the packaged assets.
if [ stubs/cardmodels/CardModels.java -nt "$T/card-models/B6D2A9F7C3.rhm" ]; then
  TF_CPP_MIN_LOG_LEVEL=2 java -cp "$(cat "$T/card-models.classpath")" stubs/cardmodels/CardModels.java "$T/card-models"
fi
assets=(-A "$T/card-models")
[ -d src/main/assets ] && assets+=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The committed com/zalmetix/R.java stays: drop the one aapt makes for the manifest package.
rm -f "$T/generated-sources/r/com/zalmetix/R.java"
if [ -f stubs/native/build.sh ]; then bash stubs/native/build.sh "$T/native"; fi
if [ -f stubs/server/make-cert.sh ] && [ ! -f "$T/standin.p12" ]; then bash stubs/server/make-cert.sh "$T"; fi
