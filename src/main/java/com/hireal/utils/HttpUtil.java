/*
 * Blocking HTTP GET for the game's worker threads. Android forbids network access on the main
 * thread, so callers run it on a thread of their own.
 */
package com.hireal.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil
{
    private static final int TIMEOUT = 10000;

    /**
     * Appends params, when not empty, as the query and returns the response body, or "" when the
     * request fails.
     */
    public static String get(String url, String params)
    {
        try
        {
            String l_url = params.length() == 0 ? url : url + "?" + params;
            HttpURLConnection conn = (HttpURLConnection) new URL(l_url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
            {
                out.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            return out.toString("UTF-8");
        }
        catch (Exception e)
        {
            Util.logI("HttpUtil", "GET " + url + " failed: " + e);
            return "";
        }
    }
}
