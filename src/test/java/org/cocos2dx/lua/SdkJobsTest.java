/*
 * Drives Cocos2dxActivity's account, payment, role and exit calls against the com.quicksdk
 * classes, whose singletons keep state between calls and between tests. Calls that post to the
 * main thread need idle() before their effect shows, and effects on the engine are read from
 * ShadowCocos2dxActivity's static fields.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import org.cocos2dx.ExitTrap;
import org.cocos2dx.shadows.ShadowCocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** J2 to J9: the game's account, payment, role and exit calls through PlatformSDK and the SDK. */
public class SdkJobsTest extends GameTest {
	/**
	 * Forty characters, so the cut to the first 30 shows in the UID.
	 */
	static final String UID40 = "0123456789abcdefghijklmnopqrstuvwxyzABCD";
	static final User user = User.getInstance();

	/**
	 * Channel 12 gives the vendor_12 prefix of every expected UID; User is a singleton, so its
	 * account is reset for each test.
	 */
	@Before
	public void start() {
		Extend.getInstance().setChannelType(12);
		user.setAccount(UID40, "player");
		launch();
	}

	@Test
	public void loginMakesTheGameAccountFromChannelAndFirst30CharsOfUid() {
		Cocos2dxActivity.LoginJNI(false);
		idle();
		// That is vendor_12 plus 0123456789abcdefghijklmnopqrst; the last 10 characters are
		// dropped.
		assertEquals("vendor_12" + UID40.substring(0, 30), Cocos2dxActivity.getUID());

		QuickSDK.getInstance().getLoginNotifier().onSuccess(null);
		assertEquals("vendor_12" + UID40.substring(0, 30), Cocos2dxActivity.getUID());
	}

	@Test
	public void enforcedLoginClearsTheIdsBeforeLoggingIn() {
		user.setAccount(null, null);
		Cocos2dxActivity.setUID("vendor_12old");
		int logins = user.getLogins();

		Cocos2dxActivity.LoginJNI(false);
		idle();
		// With the account null the login is cancelled, and a plain login keeps the old UID.
		assertEquals("vendor_12old", Cocos2dxActivity.getUID());

		Cocos2dxActivity.LoginJNI(true);
		idle();
		assertEquals("", Cocos2dxActivity.getUID());
		// Both calls reached User.login, so the forced one clears the UID before a login that is
		// then cancelled.
		assertEquals(logins + 2, user.getLogins());
	}

	@Test
	public void changePlayerAndLogoutLogInAgainOnceOnTheMainThread() {
		Cocos2dxActivity.setUID("vendor_12old");
		user.setAccount("second", "p2");
		int logins = user.getLogins();

		Cocos2dxActivity.ChangePlayerJNI();
		// Before idle the UID and the login count are unchanged, because the work is posted.
		assertEquals("vendor_12old", Cocos2dxActivity.getUID());
		assertEquals(logins, user.getLogins());
		idle();
		assertEquals("vendor_12second", Cocos2dxActivity.getUID());
		assertEquals(logins + 1, user.getLogins());

		user.setAccount("third", "p3");
		Cocos2dxActivity.onLoginOutJNI();
		idle();
		assertEquals("vendor_12third", Cocos2dxActivity.getUID());
		assertEquals(logins + 2, user.getLogins());
	}

	@Test
	public void sdkMenuLogoutAndSwitchReLogTheEngine() {
		Cocos2dxActivity.setUID("vendor_12old");
		QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		// A logout from the SDK makes the engine log in again with the current UID.
		assertEquals("vendor_12old", ShadowCocos2dxActivity.reLoginAccount);

		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("switched", "p4"));
		assertEquals("vendor_12switched", ShadowCocos2dxActivity.reLoginAccount);
		assertEquals("vendor_12switched", Cocos2dxActivity.getUID());

		ShadowCocos2dxActivity.reLoginAccount = null;
		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(null);
		// A switch with no user info logs the existing UID in again rather than clearing it.
		assertEquals("vendor_12switched", ShadowCocos2dxActivity.reLoginAccount);
	}

	@Test
	public void payOrdersTheYuanbaoWithTheCachedRoleAndIsUnpaid() {
		Cocos2dxActivity.setUID("vendor_12abc");
		// onChat caches the role that the following payment hands to the SDK; the name and level
		// 20 come from its &-separated fields.
		Cocos2dxActivity.onExtraCall("onChat", "r01481169600s001&Hero&3&S3&20");
		Cocos2dxActivity.onPayJNI("http://pay", 3, 985, 2);
		idle();

		OrderInfo order = Payment.getInstance().getOrder();
		assertEquals(985, order.getCount());
		assertEquals(98, order.getAmount());
		assertEquals("985", order.getGoodsID());
		// Count and goods ID follow the third argument, the extras join the second argument to the
		// UID with '#', and the amount for 985 is 98.
		assertEquals("3#vendor_12abc", order.getExtrasParams());
		assertTrue(order.getCpOrderID().matches("[0-9a-f]{32}"));
		GameRoleInfo role = Payment.getInstance().getRoleInfo();
		assertEquals("Hero", role.getGameRoleName());
		assertEquals("20", role.getGameUserLevel());
		// Payment.pay fails every order, so this expects the pay notifier's failure log.
		assertTrue(ShadowLog.getLogsForTag("cocos app").stream()
				.anyMatch(l -> l.msg.equals("支付失败:pay failed,cpOrderID:" + order.getCpOrderID() + ",message:unpaid")));
	}

	@Test
	public void roleEventsReportTheRoleAndOnlyCreationIsNew() {
		Cocos2dxActivity.onExtraCall("onCreateRole", "r01481169600s001&Hero&3&S3&1");
		GameRoleInfo created = user.getRoleInfo();
		// Create time, name and server ID come from the first three &-separated fields.
		assertEquals("1481169600", created.getRoleCreateTime());
		assertEquals("Hero", created.getGameRoleName());
		assertEquals("3", created.getServerID());
		assertTrue(user.isCreate());

		Cocos2dxActivity.onExtraCall("onEnter", "r01481169600s001&Hero&3&S3&1");
		assertFalse(user.isCreate());
		// Reset to create true, so the false after onLevelUp must come from the level-up report
		// itself.
		user.setGameRoleInfo(null, null, true);
		Cocos2dxActivity.onExtraCall("onLevelUp", "r01481169600s001&Hero&3&S3&2");
		assertFalse(user.isCreate());
		assertEquals("2", user.getRoleInfo().getGameUserLevel());

		user.setGameRoleInfo(null, null, true);
		Cocos2dxActivity.onExtraCall("onChat", "r01481169600s001&Hero&3&S3&2");
		// onChat sends no report, so the null role set just before is still there.
		assertNull(user.getRoleInfo());
	}

	@Test
	public void sdkExtraReachesTheEngine() {
		Cocos2dxActivity.callSDKExtra("share", "{\"ok\":1}");
		assertEquals("share", ShadowCocos2dxActivity.sdkExtraCommand);
		assertEquals("{\"ok\":1}", ShadowCocos2dxActivity.sdkExtraParam);
	}

	@Test
	public void backKeyExitsThroughTheSdkScreenOrTheGameDialog() {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new ExitTrap());
		try {
			QuickSDK.getInstance().setShowExitDialog(false);
			pressBack();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertNotNull(dialog);
			assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
			assertEquals("退出", shadowOf(dialog).getTitle().toString());
			assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertFalse(activity.isFinishing());

			pressBack();
			AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("确定", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			assertExits(() -> {
				again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
			});

			// Relaunched, since the confirmed exit finished the previous activity.
			launch();
			QuickSDK.getInstance().setShowExitDialog(true);
			Sdk.getInstance().calls.clear();
			assertExits(this::pressBack);
			// With the SDK screen on, the back key goes to Sdk.exit, and its exit notifier ends
			// the game.
			assertEquals("exit", Sdk.getInstance().calls.get(0));
		} finally {
			// Restores the JVM-wide security manager and the SDK setting whether or not the test
			// passed.
			System.setSecurityManager(before);
			QuickSDK.getInstance().setShowExitDialog(false);
		}
	}

	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void assertExits(Runnable action) {
		try {
			action.run();
			// fail throws an AssertionError, which the catch below does not take, so a missing
			// exit still fails the test.
			fail("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		}
		assertTrue(activity.isFinishing());
	}
}
