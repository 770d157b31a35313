/*
 * SdkJobsTest installs it around exit tests and reads the status back from the message.
 */
package org.cocos2dx;

import java.security.Permission;

/**
 * Turns System.exit into a SecurityException so that a test of exiting keeps its JVM. It lives out
 * of the instrumented package org.cocos2dx.lua, whose classes Robolectric rewrites.
 */
public class ExitTrap extends SecurityManager {
	/**
	 * Left empty so every other check passes.
	 */
	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkExit(int status) {
		throw new SecurityException("exit " + status);
	}
}
