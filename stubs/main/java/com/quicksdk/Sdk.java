/* Stand-in for the QuickSDK channel SDK, which no registry serves: see README.md. */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Initialises the SDK, follows the activity's lifecycle and shows the exit screen. */
public class Sdk {
	private static final Sdk instance = new Sdk();

	/** The names of the lifecycle calls received, in order. */
	public final List<String> calls = new ArrayList<String>();

	public static Sdk getInstance() { return instance; }

	public void init(Activity activity, String productCode, String productKey) {
		calls.add("init");
		QuickSDK.getInstance().getInitNotifier().onSuccess();
	}

	public void onCreate(Activity activity) { calls.add("onCreate"); }
	public void onStart(Activity activity) { calls.add("onStart"); }
	public void onRestart(Activity activity) { calls.add("onRestart"); }
	public void onResume(Activity activity) { calls.add("onResume"); }
	public void onPause(Activity activity) { calls.add("onPause"); }
	public void onStop(Activity activity) { calls.add("onStop"); }
	public void onDestroy(Activity activity) { calls.add("onDestroy"); }
	public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { calls.add("onActivityResult"); }

	/** The SDK's exit screen, confirmed by the player. */
	public void exit(Activity activity) {
		calls.add("exit");
		QuickSDK.getInstance().getExitNotifier().onSuccess();
	}
}
