/*
 * Stand-in for the channel SDK's LoginNotifier.
 */
package com.hirealgameuc.notifier;

import com.hirealgameuc.entity.UserInfo;

public interface LoginNotifier {

	void onSuccess(UserInfo userInfo);

	void onFailed(String errorCode, String msg);

	void onCancel();
}
