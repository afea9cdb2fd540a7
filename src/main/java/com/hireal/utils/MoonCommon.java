/*
 * Keeps the context that GameActivity hands over, for code that has none of its own.
 */
package com.hireal.utils;

import android.content.Context;

public class MoonCommon
{
    private static Context sContext;

    public static void setContext(Context context)
    {
        sContext = context;
    }
}
