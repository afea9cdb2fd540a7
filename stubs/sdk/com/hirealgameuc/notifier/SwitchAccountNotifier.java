/*
 * Stand-in for the channel SDK's SwitchAccountNotifier.
 */
package com.hirealgameuc.notifier;

import com.hirealgameuc.entity.UserInfo;

public interface SwitchAccountNotifier {

	void onSuccess(UserInfo userInfo);

	void onFailed(String errorCode, String msg);

	void onCancel();
}
