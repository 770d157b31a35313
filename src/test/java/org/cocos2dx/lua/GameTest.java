/*
 * Base of these tests: launch builds a Cocos2dxActivity with fixed device facts and runs it to
 * resumed.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launches the game as Android does, from the manifest's launcher entry, in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * Put into secure settings on each launch; LaunchTest expects its hash as the UUID's high 64
	 * bits.
	 */
	static final String ANDROID_ID = "9774d56d682e549c";
	protected ActivityController<Cocos2dxActivity> controller;
	protected Cocos2dxActivity activity;

	protected Cocos2dxActivity launch() {
		return launch("860000000000001", "89860000000000000001");
	}

	protected Cocos2dxActivity launch(String deviceId, String simSerial) {
		// Cleared so that nothing an earlier launch stored in this static is left for the new one.
		Cocos2dxActivity.sdk = null;
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(Cocos2dxActivity.class, launcher);
		// Set on the built but not yet created activity, so the values are in place before setup()
		// runs onCreate.
		TelephonyManager tm = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(deviceId);
		shadowOf(tm).setSimSerialNumber(simSerial);
		activity = controller.setup().get();
		// Drops any cached storage choice, so each test decides the storage path afresh.
		StorageUtil.clean();
		return activity;
	}

	/** Runs what the JNI calls posted to the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
