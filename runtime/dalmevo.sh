#!/bin/sh
# Starts the program: the OSGi framework, through its Java launcher, with the bundles of plugins/ as
# configuration/config.ini lists them.
# The workspace (the pages of a session) is $DALMEVO_WORKSPACE, or ~/.dalmevo. A restart asked by the program
# (exit code 23, after a change of window style) starts it again.
dir=$(cd "$(dirname "$0")" && pwd)
while :; do
	java -jar "$dir/plugins/org.eclipse.equinox.launcher.jar" -configuration "$dir/configuration" \
		-data "${DALMEVO_WORKSPACE:-$HOME/.dalmevo}" "$@"
	rc=$?
	[ "$rc" -eq 23 ] || exit "$rc"
done
