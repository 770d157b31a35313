/* Stand-in for the QuickSDK channel SDK, which no registry serves: see README.md. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

/** Signs in the channel account set on it, and takes the game's role reports. */
public class User {
	private static final User instance = new User();

	private UserInfo account;
	private GameRoleInfo roleInfo;
	private boolean isCreate;
	private int logins;

	public static User getInstance() { return instance; }

	/** The account that the login screen signs in; null stands for a player who closes it. */
	public void setAccount(String uid, String userName) { account = uid == null ? null : new UserInfo(uid, userName); }

	public void login(Activity activity) {
		logins++;
		if (account == null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		} else {
			QuickSDK.getInstance().getLoginNotifier().onSuccess(account);
		}
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
		this.roleInfo = roleInfo;
		this.isCreate = isCreate;
	}

	public int getLogins() { return logins; }
	public GameRoleInfo getRoleInfo() { return roleInfo; }
	public boolean isCreate() { return isCreate; }
}
