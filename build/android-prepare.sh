#!/bin/bash
# Prepares Android library dependencies for a plain Maven build (no Android Gradle plugin).
# Maven's copy-dependencies has put the AAR/apklib files under <build>/android-libs/{main,test}/.
#  1. every AAR is exploded; its classes.jar (and libs/*.jar) are unzipped into <build>/classes
#     (test-only AARs into <build>/test-classes), where javac and surefire find them;
#  2. apklib sources are copied to <build>/generated-sources/apklib (added as a source root);
#  3. aapt generates R.java for the app package and every library package that has resources,
#     and <build>/resources.ap_, which Robolectric loads through test_config.properties.
set -euo pipefail
BASEDIR=${1:?usage: android-prepare.sh <basedir> [build-dir]}
T=${2:-$BASEDIR/target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

explode() { # archive dir
  rm -rf "$2"; mkdir -p "$2"; (cd "$2" && jar xf "$1")
}
unpack_classes() { # exploded-dir classes-dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$2" && jar xf "$j" && rm -rf META-INF)
  done
}
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -1; }

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/generated-sources/apklib"
RES_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=()
for f in "$T"/android-libs/main/*.aar "$T"/android-libs/main/*.apklib; do
  [ -f "$f" ] || continue
  d="$T/android-libs/exploded/$(basename "$f")"
  explode "$f" "$d"
  unpack_classes "$d" "$T/classes"
  [ -d "$d/src" ] && cp -r "$d/src/." "$T/generated-sources/apklib/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(pkg_of "$d")")
  fi
done
for f in "$T"/android-libs/test/*.aar; do
  [ -f "$f" ] || continue
  [ -f "$T/android-libs/main/$(basename "$f")" ] && continue
  d="$T/android-libs/exploded-test/$(basename "$f")"
  explode "$f" "$d"
  unpack_classes "$d" "$T/test-classes"
done

# The app starts its first loads with PullToRefreshBase.setRefreshing(), which in the library's
# later sources also runs the refresh listener; the served 2.1.1 only shows the refreshing state.
PTR="$T/generated-sources/apklib/com/handmark/pulltorefresh/library/PullToRefreshBase.java"
if [ -f "$PTR" ] && ! grep -q "setRefreshing runs the listener" "$PTR"; then
  perl -0pi -e 's/(setState\(State\.MANUAL_REFRESHING, doScroll\);)/$1\n\t\t\t\/\/ setRefreshing runs the listener\n\t\t\tif (null != mOnRefreshListener) {\n\t\t\t\tmOnRefreshListener.onRefresh(this);\n\t\t\t}/' "$PTR"
  grep -q "setRefreshing runs the listener" "$PTR" || { echo "PullToRefreshBase: setRefreshing not found" >&2; exit 1; }
fi

EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" -I "$FRAMEWORK" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_custom_package=$(pkg_of "$BASEDIR/src/main")
PROPS
