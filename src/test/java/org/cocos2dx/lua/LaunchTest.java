/*
 * Runs one launch through a full lifecycle and checks that each step reaches the Sdk, that the
 * wake lock follows pause and resume, and that the package, UUID and storage folder come out
 * right.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;

import com.quicksdk.Sdk;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** J1, and the start command: Robolectric launches the game through its lifecycle, the screen lit while it is shown. */
public class LaunchTest extends GameTest {

	@Test
	public void launchRunsOnCreateWholeAndTellsTheSdkEachLifecycleCall() {
		// The Sdk's call list belongs to a shared singleton, so it is emptied before the launch
		// whose calls are compared.
		Sdk.getInstance().calls.clear();
		launch("860000000000001", "89860000000000000001");
		controller.newIntent(new Intent());
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		PowerManager.WakeLock backLight = ShadowPowerManager.getLatestWakeLock();
		assertTrue(backLight.isHeld());
		controller.pause();
		assertFalse(backLight.isHeld());
		controller.stop().restart().resume();
		assertTrue(backLight.isHeld());
		controller.pause().stop().destroy();

		assertEquals(Arrays.asList("init", "onCreate", "onStart", "onResume", "onNewIntent", "onActivityResult",
				"onPause", "onStop", "onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"),
				Sdk.getInstance().calls);
		assertEquals("com.selneren.byry", Cocos2dxActivity.onGetPackageNameJNI());
		// The high bits are the Android ID hash; the low bits put the device hash above the serial
		// hash, which is masked to 32 bits so its sign does not spill over.
		UUID uuid = new UUID(ANDROID_ID.hashCode(), ((long) "860000000000001".hashCode() << 32) | ("89860000000000000001".hashCode() & 0xffffffffL));
		assertEquals(uuid.toString(), Cocos2dxActivity.getUUID());
		assertTrue(new File(Cocos2dxActivity.getStoragePath()).isDirectory());
	}
}
