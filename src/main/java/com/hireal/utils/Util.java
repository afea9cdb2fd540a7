/*
 * Small helpers shared by the game's Java side: info logging and the MD5 digest that signs requests
 * to the token service.
 */
package com.hireal.utils;

import android.util.Log;

import java.security.MessageDigest;

public class Util
{
    public static void logI(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of the text. */
    public static String getMD5(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
