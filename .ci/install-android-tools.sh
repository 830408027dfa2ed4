#!/bin/sh
# Installs Debian's aapt (v1) and the Android 10 framework-res that the build links resources against.
set -e
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
