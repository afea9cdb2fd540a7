/*
 * Stand-in for the channel SDK's PayNotifier.
 */
package com.hirealgameuc.notifier;

public interface PayNotifier {

	void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);

	void onCancel(String cpOrderId);

	void onFailed(String cpOrderId, String message, String trace);
}
