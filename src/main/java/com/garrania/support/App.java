/*
 * Exposes the application's manifest meta-data to the rest of the game through static getters. It
 * also keeps the application context in a static field for code that has no context of its own.
 * The field is set in onCreate, so lookups made before that fall through to the defaults.
 */
package com.garrania.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.hirealgameuc.GameApplication;

public class App extends GameApplication
{
    /**
     * Application context set in onCreate; null until then, which makes both getters return their
     * fallback value.
     */
    static Context sContext;

    /**
     * Returns the string meta-data value for the key. A missing key gives null, since
     * Bundle.getString returns null. Any exception, such as a null context or a manifest with no
     * meta-data, is caught and gives the empty string instead.
     */
    public static String getMetaStr(String p_key)
    {
        String l_result = "";
        
        try
        {
            ApplicationInfo l_info = sContext.getPackageManager()
                .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            l_result = l_info.metaData.getString(p_key);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return l_result;
    }

    /**
     * Integer counterpart of getMetaStr. It returns -1 only when the lookup throws; a missing key
     * yields Bundle.getInt's default of 0.
     */
    public static int getMetaInt(String p_key)
    {
        int l_result = -1; 
        
        try
        {
            ApplicationInfo l_info = sContext.getPackageManager()
                .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            l_result = l_info.metaData.getInt(p_key);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return l_result;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        sContext = getApplicationContext();
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }

    @Override
    public void attachBaseContext(Context paramContext)
    {
        super.attachBaseContext(paramContext);
    }

    public static Context getContext()
    {
        return sContext;
    }
}
