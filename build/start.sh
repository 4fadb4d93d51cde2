#!/bin/bash
# The start: builds, starts the backend replacement on loopback and launches the app under
# Robolectric (stubs/host/java/stubs/host/AppHost.java), which prints the screen's text and saves
# target/start-screen.png. Optional: BAIDU_LOCATION="31.23;121.47" gives the device a position.
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  ${BAIDU_LOCATION:+"-Dbaidu.location=$BAIDU_LOCATION"}
