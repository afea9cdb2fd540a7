/*
 * Handles an alarm broadcast in two independent ways. A background thread sleeps for a random
 * share of a stored delay seed and then registers the wake-up alarm again through MyAlarm. The
 * receiver itself posts a status-bar notification built from the intent's title and content
 * extras. That notification is skipped when the app's own process is in the foreground or when
 * notifyType is -1. notifyType is used both as the notification id and as the PendingIntent
 * request code.
 */
package com.garrania.alarm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hengsao.Mbag.R;
import com.hireal.utils.Util;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    public final static String ALARM_ACTION = "android.intent.action.sanguo.MAIN";



    @Override
    public void onReceive(final Context context, Intent intent) {
        Util.logI("AlarmReceiver ", "onReceive");
        // Re-register the wake-up alarm after a random delay derived from the stored seed
        new Thread(new Runnable() {

            @Override
            public void run() {
                long delayTimeSeed = MyAlarm.getDelayTimeSeed(context);
                Util.logI("AlarmReceiver", delayTimeSeed + "  delayTime0  " + System.currentTimeMillis());
                // Math.random() lies in [0,1), so the sleep runs from 0 up to just under the seed;
                // for example, a seed of 60000 and a draw of 0.25 give 15000 ms.
                long delayTime = (long) (delayTimeSeed * Math.random());
                Util.logI("AlarmReceiver", delayTime + "  delayTime1  " + System.currentTimeMillis());
                try {
                    // The sleep happens on its own thread, so onReceive returns at once; if the
                    // thread is interrupted, the alarm is not registered again.
                    Thread.sleep(delayTime);
                    Util.logI("AlarmReceiver", delayTime + "  delayTime2  " + System.currentTimeMillis());
                    MyAlarm.registerAwakeService(context);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // The re-registration thread has already started, so the alarm chain continues even when
        // no notification is shown.
        boolean isAppOnForeground = isAppOnForeground(context);

        if (isAppOnForeground) {
            Util.logI("AlarmReceiver ", "isAppOnForeground");
            return;
        }

        String alarmName = intent.getStringExtra("alarm_name");

        Util.logI("alarm ", "jdoe  out" + alarmName);
        String title = intent.getStringExtra("title");

        // When the extra is absent, 0x7531 becomes the notification id and request code.
        int notifyType = intent.getIntExtra("notifyType", 0x7531);
        String content = intent.getStringExtra("content");

        // A notifyType of -1 turns off the notification for this alarm.
        if (notifyType == -1) {
            return;
        }
        setStatusBar(context, R.drawable.ic_launcher_hireal, title, content, content, notifyType);

    }

    public boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null)
            return false;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process whose name equals the package name counts; a process with any other
            // name is ignored.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;

    }

    public void setStatusBar(Context context, int iconid, String contentTitle, String contentText,
                                    String tickerText, int notifyType) {
        // Tapping the notification opens the game.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Using notifyType as the request code with FLAG_UPDATE_CURRENT reuses any existing
        // PendingIntent with that code and replaces its extras.
        PendingIntent pending = PendingIntent.getActivity(context, notifyType, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context).setSmallIcon(iconid)
                .setContentTitle(contentTitle).setContentText(contentText).setTicker(tickerText)
                .setContentIntent(pending).setAutoCancel(true).build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same notifyType replaces the earlier notification of that type
        // rather than adding a second one.
        manager.notify(notifyType, notification);
    }

}
