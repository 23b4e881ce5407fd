#!/usr/bin/env bash
# STAND-IN for the SMTP server the e-mail export sends through: GreenMail standalone, a served
# package, on 127.0.0.1:3025 (start the app with -Dmail.smtp.host=127.0.0.1 -Dmail.smtp.port=3025); the mail that
# arrives is listed by its API at http://127.0.0.1:8025/api/user/{address}/messages.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:2.1.3 -DoutputDirectory=target/stubs
exec java -Dgreenmail.setup.test.smtp -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8025 -Dgreenmail.auth.disabled -Dgreenmail.verbose \
  -jar target/stubs/greenmail-standalone-2.1.3.jar
