#!/usr/bin/env bash
# Build step (exec-maven-plugin, phase generate-sources): puts the AARs' classes on the class paths,
# compiles the app's and the AARs' resources with Debian's aapt (v1) into one resource table, writes
# the R classes of every AAR package, and tells Robolectric where the table, manifest and assets are.
set -euo pipefail
cd "$(dirname "$0")/.."

T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
WORK=$T/aapt
GEN=$T/generated-sources/aapt
TEST_GEN=$T/generated-test-sources/aapt
rm -rf "$WORK" "$GEN" "$TEST_GEN"
mkdir -p "$WORK/aars" "$WORK/assets" "$WORK/symbols" "$WORK/r" "$GEN" "$TEST_GEN" "$T/classes" "$T/test-classes"

# 1. Unpack each AAR; its classes.jar and libs/*.jar go into target/classes (main) or target/test-classes (test).
res_args=()
main_packages=()
test_packages=()
for scope in main test; do
  dest=$T/classes
  [ "$scope" = test ] && dest=$T/test-classes
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$WORK/aars/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/*.EC' 'module-info.class' >/dev/null 2>&1
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 does not know aapt2's <id name="x"/> shorthand.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
    fi
    if [ -d "$dir/assets" ]; then
      cp -r "$dir/assets/." "$WORK/assets/"
    fi
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      if [ "$scope" = main ]; then main_packages+=("$pkg"); else test_packages+=("$pkg"); fi
    fi
  done
done
if [ -d src/main/assets ]; then
  cp -r src/main/assets/. "$WORK/assets/"
fi

# 2. android:lStar (API 31) is unknown to the API 29 framework-res.apk: a tiny package named android declares it.
mkdir -p "$WORK/lstar/res/values"
cat > "$WORK/lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$WORK/lstar/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$WORK/lstar/AndroidManifest.xml" -S "$WORK/lstar/res" -F "$WORK/lstar.apk"

# aapt warns once per lookup that the extra package's attr lies beyond the framework's table; the warning is harmless.
quiet() { { "$@" 2>&1; } | { grep -v '^ResourceType W' || true; }; }

# 3. One resource table for the app and every AAR.
extra=$(printf '%s\n' "${main_packages[@]}" "${test_packages[@]}" | sort -u | grep -v '^com\.solvidor\.tv$' | paste -sd: -)
quiet aapt package -f --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -I "$WORK/lstar.apk" -A "$WORK/assets" \
  -m -J "$WORK/r" --extra-packages "$extra" --output-text-symbols "$WORK/symbols" \
  -F "$WORK/resources.ap_"

# 4. R classes: the app's own R.java stays hand-written; AAR packages go to main sources, test-only ones to test sources.
rm -f "$WORK/r/com/solvidor/tv/R.java"
for pkg in $(printf '%s\n' "${main_packages[@]}" "${test_packages[@]}" | sort -u); do
  path=${pkg//.//}
  [ -f "$WORK/r/$path/R.java" ] || continue
  if printf '%s\n' "${main_packages[@]}" | grep -qx "$pkg"; then out=$GEN; else out=$TEST_GEN; fi
  mkdir -p "$out/$path"
  cp "$WORK/r/$path/R.java" "$out/$path/R.java"
done

# 5. The hand-written R.java must keep aapt's ids (public.xml pins them).
python3 - "$WORK/symbols/R.txt" src/main/java/com/solvidor/tv/R.java <<'PY'
import re, sys
table = {}
for line in open(sys.argv[1]):
    parts = line.split()
    if len(parts) == 4 and parts[0] == 'int':
        table[(parts[1], parts[2])] = int(parts[3], 16)
kind, bad = None, []
for line in open(sys.argv[2]):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
    m = re.search(r'static int (\w+) = (0x[0-9a-fA-F]+);', line)
    if m and table.get((kind, m.group(1))) != int(m.group(2), 16):
        bad.append(f'{kind}.{m.group(1)}: R.java {m.group(2)}, aapt {hex(table.get((kind, m.group(1)), 0))}')
if bad:
    sys.exit('R.java ids differ from aapt\'s:\n' + '\n'.join(bad))
PY

# 6. Robolectric reads this from the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$WORK/resources.ap_
android_merged_assets=$PWD/$WORK/assets
android_custom_package=com.solvidor.tv
EOF
