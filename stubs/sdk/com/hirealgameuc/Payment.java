/*
 * Stand-in for the channel SDK's billing: nothing can be paid here, so every order is answered
 * unpaid through PayNotifier.onFailed.
 */
package com.hirealgameuc;

import android.app.Activity;
import android.util.Log;

import com.hirealgameuc.entity.GameRoleInfo;
import com.hirealgameuc.entity.OrderInfo;

public class Payment {

	private static final Payment instance = new Payment();

	public static Payment getInstance() {
		return instance;
	}

	public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
		Log.i("Sdk", "pay " + orderInfo + " role " + roleInfo);
		Platform.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "");
	}
}
