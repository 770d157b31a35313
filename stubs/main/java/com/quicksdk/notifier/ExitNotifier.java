/* Stand-in for the QuickSDK channel SDK, which no registry serves: see README.md. */
package com.quicksdk.notifier;

public interface ExitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
