#!/bin/bash
# Makes R (com.torratro.R and each library's R) and the resource table with Debian's aapt, puts the
# unpacked AARs' classes on the class path (target/classes) and writes Robolectric's test_config.properties.
# Run by Maven (generate-sources) from the project's root, after the AARs are copied into target/aar-files.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for f in $T/aar-files/*.aar; do
	d=$T/aars/$(basename "$f" .aar)
	[ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
RES=(-S src/main/res)
PKGS=()
for aar in $T/aars/*/; do
	for jar in "$aar"classes.jar "$aar"libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
	done
	if [ -d "$aar"res ]; then
		# aapt v1 takes <item type="id"> where newer libraries write <id>
		find "$aar"res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
		RES+=(-S "$aar"res)
	fi
	if [ -s "$aar"R.txt ]; then
		PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1))
	fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -I $FRAMEWORK \
	-J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.torratro
PROPS
