/*
 * Stand-in for the channel SDK's account service. login signs in this device's guest: its uid is
 * the device's ANDROID_ID, with a fresh token each time.
 */
package com.hirealgameuc;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.hirealgameuc.entity.GameRoleInfo;
import com.hirealgameuc.entity.UserInfo;

import java.util.UUID;

public class User {

	private static final User instance = new User();

	public static User getInstance() {
		return instance;
	}

	public void login(Activity activity) {
		String uid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.i("Sdk", "login " + uid);
		Platform.getInstance().loginNotifier.onSuccess(new UserInfo(uid, UUID.randomUUID().toString()));
	}

	public void logout(Activity activity) {
		Log.i("Sdk", "logout");
		Platform.getInstance().logoutNotifier.onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
		Log.i("Sdk", "setGameRoleInfo " + roleInfo + " isCreateRole=" + isCreateRole);
	}
}
