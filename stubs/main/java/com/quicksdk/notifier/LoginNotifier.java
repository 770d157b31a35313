/* Stand-in for the QuickSDK channel SDK, which no registry serves: see README.md. */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
	void onSuccess(UserInfo userInfo);

	void onCancel();

	void onFailed(String code, String msg);
}
