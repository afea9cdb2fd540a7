/*
 * Schedules the game's wake-up alarm. Each wake-up reaches AlarmReceiver with notifyType -1, which
 * shows nothing and sets the next alarm after a random delay of at most the stored seed, so that
 * installs do not all wake at the same moment.
 */
package com.garrania.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class MyAlarm
{
    private static final String PREFS_FILE = "alarm";
    private static final String PREFS_SEED = "delayTimeSeed";
    /** Seeds are drawn below ten minutes. */
    private static final long MAX_SEED = 10 * 60 * 1000;
    private static final long AWAKE_INTERVAL = AlarmManager.INTERVAL_HOUR;

    /** The seed in ms, made at random and stored on first use. */
    public static long getDelayTimeSeed(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        long seed = prefs.getLong(PREFS_SEED, -1);
        if (seed < 0)
        {
            seed = (long) (MAX_SEED * Math.random());
            prefs.edit().putLong(PREFS_SEED, seed).commit();
        }
        return seed;
    }

    public static void registerAwakeService(Context context)
    {
        Intent intent = new Intent(AlarmReceiver.ALARM_ACTION);
        intent.setClass(context, AlarmReceiver.class);
        intent.putExtra("notifyType", -1);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AWAKE_INTERVAL, pending);
    }
}
