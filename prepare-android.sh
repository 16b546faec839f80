#!/usr/bin/env bash
# Run by Maven at generate-sources, after the AARs are copied to target/aar.
# Puts the AARs' classes on the class path, links the resources with Debian's aapt into R and an
# APK that Robolectric reads, and builds the jni-helper stand-in. $1: the JDK's home.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar/unpacked $T/generated-sources/r
mkdir -p $T/aar/unpacked $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/assets $T/native

packages=()
res=()
for aar in $T/aar/*.aar; do
	dir=$T/aar/unpacked/$(basename "$aar" .aar)
	mkdir -p "$dir"
	(cd "$dir" && jar xf "../../$(basename "$aar")")
	# Robolectric's own AARs serve the tests only.
	case "$aar" in */androidx.test.*) classes=$T/test-classes ;; *) classes=$T/classes ;; esac
	[ -f "$dir/classes.jar" ] && (cd $classes && jar xf "../aar/unpacked/$(basename "$dir")/classes.jar")
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$extra" \
	-J $T/generated-sources/r -F $T/resources.ap_
# The committed com.fenrevel.dragonform.Manifest stands; aapt's copies are not compiled.
find $T/generated-sources/r -name Manifest.java -delete

here=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$T/resources.ap_
android_merged_assets=$here/$T/assets
android_custom_package=com.fenrevel.dragonform
EOF

gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" stubs/jni-helper.c -o $T/native/libjni-helper.so
