/*
 * Holds the context last passed to init in a static field, null before any call.
 */
package org.cocos2dx.lua.QuickX;

import android.content.Context;

/**
 * Network helper of the game; it keeps the context it is started with.
 */
public class PSNetwork {

	static Context mContext = null;

	public static void init(Context context)
	{
		mContext = context;
	}
}
