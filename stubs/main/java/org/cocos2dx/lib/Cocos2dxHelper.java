/* Stand-in for the cocos2d-x engine's Java side, whose native engine is not rebuilt here: see README.md. */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	/** There is no GL thread here: the runnable runs at once on the caller's thread. */
	public static void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
