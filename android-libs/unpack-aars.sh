#!/usr/bin/env bash
# Unpacks each copied AAR into target/aar/<name>/, puts its classes (and its libs/*.jar, with their Kotlin module
# files) into target/classes, rewrites three forms of its compiled resources that Debian's aapt (v1) rejects,
# and jetifies the classes (Jetify.java; $1 is the class path of ASM it runs with).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
cd "$here/target"
[ -f aar/.done ] && [ aar/.done -nt aars ] && exit 0
rm -rf aar && mkdir -p aar classes
for f in aars/*.aar; do
  name=$(basename "$f" .aar)
  d=aar/$name
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d classes -x 'META-INF/*'
    # Kotlin finds an AAR's top-level functions (core-ktx's extensions) through its module file.
    [ -f "$j" ] && { unzip -qo "$j" 'META-INF/*.kotlin_module' -d classes 2>/dev/null || true; }
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done
java -cp "$1" "$here/Jetify.java" classes
touch aar/.done
