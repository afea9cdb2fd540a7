/*
 * Stand-in for the channel SDK's splash screen: a full-screen view in getBackgroundColor(), then
 * onSplashStop() after a short delay.
 */
package com.hirealgameuc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public abstract class GameSplashActivity extends Activity {

	private static final long SPLASH_MS = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		view.setBackgroundColor(getBackgroundColor());
		setContentView(view);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onSplashStop();
			}
		}, SPLASH_MS);
	}

	public abstract int getBackgroundColor();

	public abstract void onSplashStop();
}
