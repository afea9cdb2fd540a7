/*
 * Calls the game's Lua global functions from Java. Lua runs on the engine's GL thread, so each call
 * is queued there.
 */
package com.hireal.utils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class CallLuaUtil
{
    public static void luaCallByName(Cocos2dxActivity activity, final String function, final String value)
    {
        activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, value);
            }
        });
    }
}
