#!/usr/bin/env bash
# Builds WiPOS and runs its Robolectric tests. Installs Debian's aapt (v1) and the framework-res.apk
# it links against when they are missing. Extra arguments go to Maven, e.g. -Dtest=EnginesTest.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res >/dev/null
fi
exec mvn -B test "$@"
