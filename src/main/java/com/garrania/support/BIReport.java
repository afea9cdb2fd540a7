/*
 * Reports game events to the BI server. initBIReport keeps where and for whom; install sends the
 * install event on a worker thread, since HttpUtil blocks.
 */
package com.garrania.support;

import com.hireal.utils.HttpUtil;

import java.net.URLEncoder;

public class BIReport
{
    private static String sUrl;
    private static String sDeviceId;
    private static String sChannel;

    public static void initBIReport(String url, String deviceId, String channel)
    {
        sUrl = url;
        sDeviceId = deviceId;
        sChannel = channel;
    }

    public static void install()
    {
        final String params = "event=install&deviceId=" + URLEncoder.encode(sDeviceId) + "&channel="
            + URLEncoder.encode(sChannel);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpUtil.get(sUrl, params);
            }
        }).start();
    }
}
