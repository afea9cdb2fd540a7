/*
 * A plugin that talks to the Cocos2d-x side: it answers Lua callbacks on the GL thread and runs
 * HTTP requests off the UI thread.
 */
package com.garrania.plugin;

import com.hireal.utils.HttpUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PluginCocosAware extends Plugin {

	/** The activity handed to Bridge.setCocosActivity. */
	protected static Cocos2dxActivity cocosCtx;

	public interface OnHttpComplete {
		void onComplete(String data);
	}

	public PluginCocosAware(String id) {
		super(id);
	}

	/** Hands value to the Lua function callback, then releases it. */
	public void luaCallback(final int callback, final String value) {
		cocosCtx.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, value);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
			}
		});
	}

	/** Runs the GET on a worker thread and hands the body ("" on failure) to listener there. */
	public void httpSyncGet(final String url, final OnHttpComplete listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(HttpUtil.get(url, ""));
			}
		}).start();
	}

	/** The JSON object in text, or null when text is not one. */
	public JSONObject toJson(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}
}
