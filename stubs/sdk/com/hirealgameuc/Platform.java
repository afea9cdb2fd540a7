/*
 * Stand-in for the channel SDK's notifier registry. The notifiers are kept where the other
 * stand-ins, and test code acting as the SDK, can call them.
 */
package com.hirealgameuc;

import com.hirealgameuc.notifier.ExitNotifier;
import com.hirealgameuc.notifier.InitNotifier;
import com.hirealgameuc.notifier.LoginNotifier;
import com.hirealgameuc.notifier.LogoutNotifier;
import com.hirealgameuc.notifier.PayNotifier;
import com.hirealgameuc.notifier.SwitchAccountNotifier;

public class Platform {

	private static final Platform instance = new Platform();

	public InitNotifier initNotifier;
	public LoginNotifier loginNotifier;
	public LogoutNotifier logoutNotifier;
	public SwitchAccountNotifier switchAccountNotifier;
	public PayNotifier payNotifier;
	public ExitNotifier exitNotifier;

	public static Platform getInstance() {
		return instance;
	}

	public Platform setInitNotifier(InitNotifier notifier) {
		initNotifier = notifier;
		return this;
	}

	public Platform setLoginNotifier(LoginNotifier notifier) {
		loginNotifier = notifier;
		return this;
	}

	public Platform setLogoutNotifier(LogoutNotifier notifier) {
		logoutNotifier = notifier;
		return this;
	}

	public Platform setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
		switchAccountNotifier = notifier;
		return this;
	}

	public Platform setPayNotifier(PayNotifier notifier) {
		payNotifier = notifier;
		return this;
	}

	public Platform setExitNotifier(ExitNotifier notifier) {
		exitNotifier = notifier;
		return this;
	}

	/** This channel has no exit dialog: the game shows its own exit panel. */
	public boolean isShowExitDialog() {
		return false;
	}
}
