/* Stand-in for the cocos2d-x native engine, which is not rebuilt here: see README.md. */
package org.cocos2dx.shadows;

import org.cocos2dx.lua.Cocos2dxActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's natives: it keeps what the engine was told. */
@Implements(Cocos2dxActivity.class)
public class ShadowCocos2dxActivity extends ShadowNativeActivity {
	public static String reLoginAccount;
	public static String sdkExtraCommand;
	public static String sdkExtraParam;

	@Implementation
	public static void nativeReLogin(String uid) {
		reLoginAccount = uid;
	}

	@Implementation
	public static void nativeOnSdkExtra(String status, String msg) {
		sdkExtraCommand = status;
		sdkExtraParam = msg;
	}
}
