#!/usr/bin/env bash
# Starts the app's console (src/test/java/com/app/android/Console.java): builds the app, then runs
# MainActivity under Robolectric, reading commands from standard input. Its arguments are options
# for java, such as the Xpoint server's settings (-Dxpoint.server.area=..., see Console.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile=target/test-classpath.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.app.android.Console
