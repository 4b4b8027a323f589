#!/bin/sh
# Builds the native stand-ins (see the .c files) as host libraries into $1.
set -e
src=$(dirname "$0"); out=$1; jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$out"
for pair in psp_reader:pspbarcodereader psp_validator:pspvalidator cxx_shared:c++_shared psp_native:psp-native; do
  cc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib${pair#*:}.so" "$src/${pair%%:*}.c"
done
