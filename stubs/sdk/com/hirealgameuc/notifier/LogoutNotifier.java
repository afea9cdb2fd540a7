/*
 * Stand-in for the channel SDK's LogoutNotifier.
 */
package com.hirealgameuc.notifier;

public interface LogoutNotifier {

	void onSuccess();

	void onFailed(String errorCode, String errorMsg);
}
