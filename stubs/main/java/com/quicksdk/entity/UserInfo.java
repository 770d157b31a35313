/* Stand-in for the QuickSDK channel SDK, which no registry serves: see README.md. */
package com.quicksdk.entity;

/** The channel account that signed in. */
public class UserInfo {
	private final String uid, userName;

	public UserInfo(String uid, String userName) {
		this.uid = uid;
		this.userName = userName;
	}

	public String getUID() { return uid; }
	public String getUserName() { return userName; }
}
