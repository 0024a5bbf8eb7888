#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-in server on port 8090 and the MIDlet in
# MicroEmulator's phone window, pointed at that server.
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
WEIBO-FROM: 1234095010
WEIBO-API: http://127.0.0.1:8090/interface/f/ttt/v3/
WEIBO-PROXY: http://127.0.0.1:8090
JAD
java -cp target/weibo-1.0-stubs.jar server.WeiboServer 8090 stubs/server/seed.txt &
SERVER=$!
trap 'kill $SERVER' EXIT
mkdir -p target/phone/.microemulator/filesystem/root1
cp src/main/resources/logo.png target/phone/.microemulator/filesystem/root1/sample.png
java -Duser.home="$PWD/target/phone" -cp "target/weibo-1.0-stubs.jar:$(cat target/classpath.txt)" org.microemu.app.Main \
  --appclasspath $JAR --propertiesjad target/weibo.jad --impl org.microemu.cldc.file.FileSystem \
  com.sina.weibo.WeiboMIDlet
