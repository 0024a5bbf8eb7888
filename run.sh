#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's phone window.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
mvn -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/classpath.txt
JAR=target/weibo-1.0.jar
cat > target/weibo.jad <<JAD
MIDlet-1: Weibo,/logo.png,com.sina.weibo.WeiboMIDlet
MIDlet-Name: Weibo
MIDlet-Vendor: Sina
MIDlet-Version: 1.0.0
MIDlet-Jar-URL: weibo-1.0.jar
MIDlet-Jar-Size: $(wc -c < $JAR)
JAD
exec java -cp "target/weibo-1.0-stubs.jar:$(cat target/classpath.txt)" org.microemu.app.Main \
  --appclasspath $JAR --propertiesjad target/weibo.jad --impl org.microemu.cldc.file.FileSystem \
  com.sina.weibo.WeiboMIDlet
