#!/usr/bin/env bash
# Start command: starts the stub servers (once; a second run reuses them) and runs the app under
# Robolectric from its launcher, pointed at the stubs. Type commands on standard input (see README).
#   bash app.sh [DATAFILE]        the stub servers (if not running) and one app
#   bash app.sh stub [DATAFILE]   the stub servers alone, in the foreground
# DATAFILE: the stubs' data file (default stubs/server/data/org.properties).
# PHONE=NAME bash app.sh: the app runs on phone NAME (default: the first of phone, phone2, ... that no
# other app runs on), whose storage target/phone/NAME keeps from one start to the next.
set -euo pipefail
[ "${1:-}" = stub ] && DATA="${2:-}" || DATA="${1:-}"
[ -z "$DATA" ] || DATA="$(realpath "$DATA")"
cd "$(dirname "$0")"
[ -f target/test-classes/com/ixvitro/bossmailQNew/AppDriver.class ] || mvn -B -q test-compile
if [ ! -f target/run.classpath ] || [ pom.xml -nt target/run.classpath ]; then
  mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/run.classpath
fi
CP="target/test-classes:target/classes:$(cat target/run.classpath):target/aar/x/androidx/test/monitor/1.8.0/monitor-1.8.0/classes.jar"
JAVA_OPTS="--add-opens=java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false"
mkdir -p target/stub
if [ "${1:-}" = stub ]; then
  exec java $JAVA_OPTS -Dstub.portFile=target/stub/route.port -cp "$CP" com.ixvitro.stub.StubServers ${DATA:+"$DATA"}
fi
if ! { [ -f target/stub/pid ] && kill -0 "$(cat target/stub/pid)" 2>/dev/null; }; then
  rm -f target/stub/route.port
  # from a subshell: no child of the app below, which never reaps it, so stubs that end are gone (no zombie)
  (nohup java $JAVA_OPTS -Dstub.portFile=target/stub/route.port -cp "$CP" com.ixvitro.stub.StubServers ${DATA:+"$DATA"} \
    > target/stub/log 2>&1 & echo $! > target/stub/pid)
elif [ -n "$DATA" ]; then
  echo "The stub servers already run (target/stub/log names their data file): $DATA is not read." >&2
fi
# the port, also when another app is still starting the stubs
for _ in $(seq 100); do [ -s target/stub/route.port ] && break; sleep 0.1; done
# without PHONE, the first phone that no other app runs on
for NAME in ${PHONE:-phone phone2 phone3 phone4}; do
  mkdir -p "target/phone/$NAME"
  exec 9> "target/phone/$NAME/lock"
  flock -n 9 && break
  NAME=
done
[ -n "$NAME" ] || { echo "Phone ${PHONE:-phone4} is in use by another bash app.sh: start this one on another phone, PHONE=NAME bash app.sh" >&2; exit 1; }
echo "On phone $NAME (target/phone/$NAME)"
exec java $JAVA_OPTS -Dstub.port="$(cat target/stub/route.port)" -Dphone.dir="target/phone/$NAME" -cp "$CP" \
  org.junit.runner.JUnitCore com.ixvitro.bossmailQNew.AppDriver
