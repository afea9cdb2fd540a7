/*
 * Stand-in for the Cocos2d-x engine's Lua bridge. No Lua runs here: each call is logged under the
 * tag "Lua", so a run or a test reads what the game's scripts were handed.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static final String TAG = "Lua";

	public static void callLuaGlobalFunctionWithString(String name, String value) {
		Log.i(TAG, name + "(" + value + ")");
	}

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "function#" + luaFunctionId + "(" + value + ")");
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release function#" + luaFunctionId);
	}
}
