#!/bin/bash
# Installs what the build needs beside Java and Maven: Debian's aapt and the framework resources it links against,
# and gcc for the native stand-in (stubs/native).
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v gcc >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res gcc libc6-dev
fi
