/*
 * Robolectric checks of Cocos2dxActivity's device calls: each test starts from a fresh GameTest
 * launch, calls the static entry point directly, runs idle() when the call posts to the main
 * thread, then reads started intents or stored values back.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** J10 to J13 and J16: text keys, APK install, device facts, the storage folder and sharing. */
public class DeviceJobsTest extends GameTest {

	@Before
	public void start() {
		launch();
	}

	@Test
	public void textKeysReachTheEngineTextFieldAndEveryKeyIsConsumed() {
		// The launch text is kept as the baseline, so nothing relies on the field being empty.
		Cocos2dxEditText field = Cocos2dxEditText.getInstance(activity);
		String before = field.getText();
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertEquals(before + "\n", field.getText());
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
		assertEquals(before, field.getText());
		// A key with no text effect is still reported as handled.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void installStartsTheApkViewerOnlyForAnExistingFile() throws Exception {
		File apk = File.createTempFile("update", ".apk");
		Cocos2dxActivity.onInstallApkJNI(apk.getPath());
		idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(apk), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		apk.delete();
		Cocos2dxActivity.onInstallApkJNI(apk.getPath());
		idle();
		// Null here proves that a path with no file behind it starts no viewer.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void deviceAndAppFacts() {
		assertEquals("20161208", Cocos2dxActivity.onGetApkVersionJNI());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), Cocos2dxActivity.onGetSdcardPathJNI());
		// The IMEI is the device ID that GameTest.launch gave the telephony shadow.
		assertEquals("860000000000001", Cocos2dxActivity.onGetImeiJNI());
		assertSame(activity, Cocos2dxActivity.getContext());
		Cocos2dxActivity.setUID("vendor_12abc");
		assertEquals("vendor_12abc", Cocos2dxActivity.getUID());
		assertEquals("", Cocos2dxActivity.getSID());
		assertEquals("110", Cocos2dxActivity.getSid());
	}

	@Test
	public void uuidKeepsTheDeviceHashWhenTheSerialHashIsNegative() {
		String serial = "89861234567890123456";
		assertTrue(serial.hashCode() < 0);
		launch("860000000000001", serial);
		UUID first = UUID.fromString(Cocos2dxActivity.getUUID());
		// The top half of the low 64 bits is the device hash and the bottom half the serial hash;
		// unmasked, a negative int widened to long sets all top 32 bits, and the OR would wipe out
		// the device hash.
		assertEquals("860000000000001".hashCode(), (int) (first.getLeastSignificantBits() >> 32));
		assertEquals(serial.hashCode(), (int) first.getLeastSignificantBits());
		launch("860000000000002", serial);
		// A new device ID with the same serial must change the UUID.
		assertFalse(first.toString().equals(Cocos2dxActivity.getUUID()));
	}

	@Test
	public void storagePathTakesTheFolderWithMostFreeSpaceAndKeepsItUntilClean() {
		String internal = activity.getFilesDir().getAbsolutePath() + "/";
		assertEquals(internal, Cocos2dxActivity.getStoragePath());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = Environment.getExternalStorageDirectory();
		// 1000 blocks each, but the card has 512 available against 256 inside.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 256, 256);
		ShadowStatFs.registerStats(card, 1000, 512, 512);
		// The first choice is cached, so the roomier card is not used yet.
		assertEquals(internal, Cocos2dxActivity.getStoragePath());

		// clean drops the cached choice; the next call picks the card, creates the folder and
		// saves the path under filesDir.
		StorageUtil.clean();
		String external = Cocos2dxActivity.getStoragePath();
		assertTrue(external.startsWith(card.getAbsolutePath()));
		assertTrue(new File(external).isDirectory());
		assertEquals(external, StorageUtil.getPreferences().getString("filesDir", null));
		// Megabytes free in the chosen folder: 512 blocks times the shadow block size, divided by
		// 1024 twice.
		assertEquals(512 * ShadowStatFs.BLOCK_SIZE / 1024 / 1024, StorageUtil.getAvailableMemorySize());
	}

	@Test
	public void shareOpensTheChooserWithTheFourValues() {
		Cocos2dxActivity.onShareJNI("Title", "http://game/t", "Come play", "http://game/i.png");
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text joins the third, second and fourth arguments with newlines; the first argument
		// is the subject.
		assertEquals("Come play\nhttp://game/t\nhttp://game/i.png", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
