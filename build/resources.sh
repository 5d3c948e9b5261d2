#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path, packs the app's
# resources and assets with Debian's aapt into target/resources.ap_ (read by Robolectric), and
# writes the R classes of the library packages. The app's own R.java is committed.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-work
gen=$target/generated-sources/r
assets=$target/assets
rm -rf "$work" "$gen" "$assets"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"

# Library packages whose R aapt writes: the barcode SDK's (its sc_ic_* drawables) and each AAR's
packages=(com.belritra.datacapture.barcode)
res_args=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
        dir=$work/$name
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$out" && jar xf "$jar")
        done
        [ "$scope" = main ] || continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        if [ -d "$dir/res" ]; then
            # aapt v1 reads neither <id name="x"/> nor format= on an android: attribute
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
            res_args+=(-S "$dir/res")
        fi
    done
done
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"

# Assets: the app's own, and the viewers' libraries from npm (not committed)
mkdir -p "$assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
if [ -f "$base/package.json" ]; then
    if [ ! "$base/node_modules/.package-lock.json" -nt "$base/package-lock.json" ]; then
        (cd "$base" && npm ci --no-audit --no-fund --loglevel=error)
    fi
    mkdir -p "$assets/web/lib"
    cp "$base/node_modules/pdfjs-dist/build/pdf.min.js" \
       "$base/node_modules/pdfjs-dist/build/pdf.worker.min.js" \
       "$base/node_modules/xlsx/dist/xlsx.full.min.js" "$assets/web/lib/"
fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F "$target/resources.ap_"

# The committed R.java is the app's R: aapt's must give every resource the same id
app_r=src/main/java/com/cynebex/DaveNet/R.java
python3 - "$base/$app_r" "$gen/com/cynebex/DaveNet/R.java" <<'PY'
import re, sys
def ids(path):
    found, kind = {}, None
    for line in open(path):
        m = re.search(r'class (\w+)', line)
        if m: kind = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m: found[(kind, m.group(1))] = int(m.group(2), 16)
    return found
committed, made = ids(sys.argv[1]), ids(sys.argv[2])
drift = [f"R.{k}.{n}: committed {v:#x}, aapt {made[(k, n)]:#x}" for (k, n), v in committed.items()
         if (k, n) in made and made[(k, n)] != v]
if drift:
    sys.exit("resource ids drifted from the committed R.java:\n  " + "\n  ".join(drift))
PY
rm "$gen/com/cynebex/DaveNet/R.java"
