#!/bin/bash
# The start: runs the stand-in servers from stubs/ (the conference server on port 6501, the visits
# backend on 8080) and launches the app under Robolectric, its host here (StartApp), once for each
# launcher named (family, prisoner; both by default). Each run leaves target/start/<launcher>.png,
# what the screen shows.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start-classpath.txt
cp=target/classes:$(cat target/start-classpath.txt):target/aar-classes.jar
java -cp "$cp" stubs.conf.ConfServer 6501 &
conf=$!
java -cp "$cp" stubs.visits.VisitsServer 8080 stubs/data/visits.txt 127.0.0.1 &
visits=$!
trap 'kill $conf $visits' EXIT
sleep 2
for launcher in ${@:-family prisoner}; do
    mvn -q -B surefire:test -Dtest=StartApp -Dlauncher="$launcher" -Dserver=127.0.0.1:8080
    echo "target/start/$launcher.png"
done
