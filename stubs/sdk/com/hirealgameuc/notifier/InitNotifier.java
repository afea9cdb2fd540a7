/*
 * Stand-in for the channel SDK's InitNotifier.
 */
package com.hirealgameuc.notifier;

public interface InitNotifier {

	void onSuccess();

	void onFailed(String errorCode, String errorMsg);
}
