#!/bin/bash
# Resource step of the build (Maven's generate-sources): unpacks the aar libraries into target/classes,
# makes R and target/resources.ap_ with Debian's aapt, the backend's certificate, and Robolectric's test config.
set -e
cd "$(dirname "$0")"
rm -rf target/aars target/gen; mkdir -p target/aars target/gen target/classes target/generated-test-resources/com/android/tools
S=""; P=""
for f in target/deps/*.aar; do d=target/aars/$(basename $f .aar); mkdir -p $d; unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d target/classes
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J target/gen -F target/resources.ap_
[ -f target/stub.jks ] || keytool -genkeypair -keystore target/stub.jks -storepass changeit -keypass changeit -alias stub \
  -keyalg RSA -dname CN=stub -validity 3650 \
  -ext SAN=dns:backend.example,dns:signup-service.example,dns:exams-api.example,dns:examhub.example,dns:quiz-server.example
cat > target/generated-test-resources/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=tests.aafaq.com.aaafaqtests
EOT
