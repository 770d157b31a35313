/* Stand-in for the QuickSDK channel SDK, which no registry serves: see README.md. */
package com.quicksdk.notifier;

public interface PayNotifier {
	void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

	void onCancel(String cpOrderID);

	void onFailed(String cpOrderID, String code, String msg);
}
