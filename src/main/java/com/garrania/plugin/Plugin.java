/*
 * The channel plugin that Bridge drives. Making one hands it to Bridge, so the skin GameActivity
 * builds from APP_SDK is the one that Bridge's calls from GameActivity and Lua reach.
 */
package com.garrania.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Subclasses implement every call that Bridge forwards. The two login overloads differ in how they
 * answer: one answers Java through a LoginListener, and the other answers Lua through an int
 * function handle.
 */
public abstract class Plugin {

	public interface LoginListener {
		void afterLogin(String loginResult);
	}

	public interface PluginInitComplete {
		void initComplete(boolean result);
	}

	protected final String id;
	public Context applicationCtx;
	/**
	 * Neither context field is assigned in this class; both stay null until a subclass or caller
	 * sets them.
	 */
	public Activity mainActivity;

	public Plugin(String id) {
		this.id = id;
		// Each construction overwrites Bridge.plugin, so Bridge's calls reach only the newest
		// plugin. This assignment runs before the subclass constructor's body, so Bridge can hold
		// the plugin before the subclass's own fields are set.
		Bridge.plugin = this;
	}

	public abstract void init(PluginInitComplete listener, Activity activity);

	public abstract void preLogin(Activity activity, String msg, LoginListener listener);

	public abstract void login(Activity context, String msg, LoginListener listener);

	/**
	 * This is the overload that Bridge.login uses for Lua's calls.
	 */
	public abstract void login(String msg, int callback);

	public abstract void switchAccount(String msg, int callback);

	public abstract void purchase(String jsonMsg, int callback);

	public abstract void payCallback(int result);

	public abstract void onLoginSuccessed(String msg);

	public abstract void addEvent(String paramString1, String paramString2);

	public abstract void reportloginGameRole(String json);

	public abstract void resume();

	public abstract void pause();

	public abstract void stop();

	public abstract void restart();

	public abstract void realNameRegister(String paramString);

	public abstract void setup(String paramString);

	public abstract void activityResult(int requestCode, int resultCode, Intent data);

	public abstract void newIntent(Intent data);

	public abstract void destroy();

	public abstract void logout(int callback);

	public abstract void genCheckPayParam(String cporderid, int channelid);
}
