/*
 * Stand-in for the channel SDK's ExitNotifier.
 */
package com.hirealgameuc.notifier;

public interface ExitNotifier {

	void onSuccess();

	void onFailed(String errorCode, String errorMsg);
}
