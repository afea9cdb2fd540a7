/*
 * Gives the device's IMEI where the phone allows it to be read, and otherwise an id made once and
 * kept in SharedPreferences, so the same install keeps the same IMEI.
 */
package com.garrania.support;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUuidFactory
{
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context)
    {
        String imei = null;
        try
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        }
        catch (Exception e)
        {
            // Newer Android versions refuse the device id to ordinary apps.
            e.printStackTrace();
        }
        if (imei == null || imei.length() == 0)
        {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            imei = prefs.getString(PREFS_DEVICE_ID, null);
            if (imei == null)
            {
                imei = UUID.randomUUID().toString();
                prefs.edit().putString(PREFS_DEVICE_ID, imei).commit();
            }
        }
        return imei;
    }
}
