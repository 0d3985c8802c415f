#!/bin/sh
# Unpacks each AAR (and jar) in $1 and puts its classes into $2. With a framework resource table
# as $3, aapt also links the app's and the AARs' resources into target/resources.ap_ and writes
# the R classes that the AARs read under target/generated-sources/r.
set -e
dir=$1
out=$2
mkdir -p "$out"
for f in "$dir"/*.aar "$dir"/*.jar; do
    case "$f" in
        *.aar)
            x=${f%.aar}
            rm -rf "$x"
            unzip -qo "$f" -d "$x"
            for j in "$x"/classes.jar "$x"/libs/*.jar; do
                if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
            done
            ;;
        *.jar) unzip -qo "$f" -d "$out" ;;
    esac
done
[ -n "$3" ] || exit 0
packages=
resources=
for m in "$dir"/*/AndroidManifest.xml; do
    x=$(dirname "$m")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m")
    if [ -d "$x/res" ]; then
        # aapt v1 does not read aapt2's <id name="x"/>
        find "$x/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        resources="$resources -S $x/res"
    fi
done
gen=target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -M src/main/AndroidManifest.xml \
    -S src/main/res $resources -I "$3" -J "$gen" -F target/resources.ap_
# The app's own R.java is committed: keep only the libraries' R classes
rm -rf "$gen/com"
