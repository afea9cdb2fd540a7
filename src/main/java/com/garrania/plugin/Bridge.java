/*
 * The static meeting point of GameActivity, the channel plugin and the game's Lua. It keeps the
 * login and device values, forwards the activity's lifecycle to the plugin, and holds the calls
 * that Lua makes through cocos2d-x's Lua-Java bridge.
 */
package com.garrania.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.garrania.support.App;
import com.hireal.utils.Util;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Keeps every value in static fields, so the whole process shares one copy. The string fields
 * start as "", so their getters return "" and not null until a setter stores something else.
 */
public class Bridge {

	/** Set by the Plugin constructor. */
	static Plugin plugin;

	private static String openId = "";
	private static String subChannel = "";
	private static String apkFrom = "";
	private static String accessToken = "";
	private static String hashDeviceId = "";
	private static String IMEI = "";
	private static String writablePath = "";
	/** Null until the channel SDK's state is known. */
	private static Boolean sdkInit = null;
	/**
	 * Starts true, so the back key works until Lua calls setBackKeyEnable(false).
	 */
	private static boolean backKeyEnable = true;

	public static String getOpenId() {
		return openId;
	}

	public static void setOpenId(String value) {
		openId = value;
	}

	public static String getSubChannel() {
		return subChannel;
	}

	public static void setSubChannel(String value) {
		subChannel = value;
	}

	public static String getApkFrom() {
		return apkFrom;
	}

	public static void setApkFrom(String value) {
		apkFrom = value;
	}

	public static String getAccessToken() {
		return accessToken;
	}

	public static void setAccessToken(String value) {
		accessToken = value;
	}

	public static String getHashDeviceId() {
		return hashDeviceId;
	}

	public static void setHashDeviceId(String value) {
		hashDeviceId = value;
	}

	public static String getIMEI() {
		return IMEI;
	}

	public static void setIMEI(String value) {
		IMEI = value;
	}

	public static void setWritablePath(String value) {
		writablePath = value;
	}

	/**
	 * Computes the value anew on each call as the lower-case hex MD5 of ANDROID_ID.
	 * getHashDeviceId, by contrast, returns only what setHashDeviceId last stored. A null
	 * ANDROID_ID makes Util.getMD5 throw a RuntimeException.
	 */
	public static String getHashedDeviceId(Context context) {
		return Util.getMD5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static String getAppId() {
		return App.getMetaStr("APP_ID");
	}

	public static String getChannelId() {
		return App.getMetaStr("CHANNEL_ID");
	}

	/**
	 * Returns the boxed value. A caller that unboxes it before setSdkInit has run gets a
	 * NullPointerException.
	 */
	public static Boolean isSdkInit() {
		return sdkInit;
	}

	/**
	 * The value is autoboxed, so once this has run isSdkInit never returns null again.
	 */
	public static void setSdkInit(boolean value) {
		sdkInit = value;
	}

	public static boolean isBackKeyEnable() {
		return backKeyEnable;
	}

	/** Called from Lua. */
	public static void setBackKeyEnable(boolean value) {
		backKeyEnable = value;
	}

	/**
	 * PluginCocosAware.luaCallback posts its work through this activity's runOnGLThread, so this
	 * must run before any plugin answers Lua.
	 */
	public static void setCocosActivity(Cocos2dxActivity activity) {
		PluginCocosAware.cocosCtx = activity;
	}

	/**
	 * This method and every forwarding method below dereference plugin, which only the Plugin
	 * constructor sets. A plugin must be constructed first, or these calls throw
	 * NullPointerException.
	 */
	public static void init(Plugin.PluginInitComplete listener, Activity activity) {
		plugin.init(listener, activity);
	}

	public static void preLogin(Activity activity, Plugin.LoginListener listener) {
		// Always passes "" as the message, since GameActivity's pre-login carries none.
		plugin.preLogin(activity, "", listener);
	}

	public static void onPause() {
		plugin.pause();
	}

	public static void onResume() {
		plugin.resume();
	}

	public static void onStop() {
		plugin.stop();
	}

	public static void destroy() {
		plugin.destroy();
	}

	public static void onNewIntent(Intent intent) {
		plugin.newIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		plugin.activityResult(requestCode, resultCode, data);
	}

	// The calls below come from the game's Lua.

	public static void login(String msg, int callback) {
		// callback is a Lua function handle. A plugin built on PluginCocosAware answers it through
		// luaCallback, which calls it once on the GL thread and then releases it.
		plugin.login(msg, callback);
	}

	public static void switchAccount(String msg, int callback) {
		plugin.switchAccount(msg, callback);
	}

	public static void purchase(String json, int callback) {
		plugin.purchase(json, callback);
	}

	public static void payCallback(int result) {
		plugin.payCallback(result);
	}

	public static void logout(int callback) {
		plugin.logout(callback);
	}

	public static void reportloginGameRole(String json) {
		plugin.reportloginGameRole(json);
	}
}
