/*
 * Checks AlarmReceiver under Robolectric. The test expects a notification only for a non-negative
 * type while the app's process is reported as cached, and expects the receiver to then schedule
 * the next wake-up alarm. broadcast() fakes the process importance before each send and drains the
 * main looper so that onReceive has finished before any assertion.
 */
package com.garrania.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.garrania.support.SplashActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest
{
  private final Application app = RuntimeEnvironment.getApplication();

  private void broadcast(int notifyType, int importance)
  {
    // The process list holds only this package's entry, so the importance set next is the only one
    // the receiver can read.
    RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
    process.importance = importance;
    shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    // setPackage limits the broadcast to this app, which routes it to the registered
    // AlarmReceiver.
    app.sendBroadcast(new Intent(AlarmReceiver.ALARM_ACTION).setPackage(app.getPackageName())
        .putExtra("title", "Title").putExtra("content", "Content").putExtra("notifyType", notifyType));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void alarmNotifiesOnlyInTheBackgroundThenSetsTheNextWakeUp() throws Exception
  {
    // Stores a 100 ms seed under MyAlarm's own prefs file and key. getDelayTimeSeed then returns
    // 100 instead of drawing a random delay of up to ten minutes, which keeps the re-arm short
    // enough for the polling below.
    app.getSharedPreferences("alarm", 0).edit().putLong("delayTimeSeed", 100).commit();
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    broadcast(7, RunningAppProcessInfo.IMPORTANCE_CACHED);
    Notification notification = shadowOf(notifications).getNotification(7);
    assertNotNull(notification);
    assertEquals(SplashActivity.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

    broadcast(-1, RunningAppProcessInfo.IMPORTANCE_CACHED);
    broadcast(8, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    // Only type 7's notification exists: type -1 showed nothing, and type 8 arrived in the
    // foreground.
    assertEquals(1, shadowOf(notifications).size());

    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    // Polls for at most 20 × 100 ms = 2 s, because the next alarm is set after a delay that the
    // main looper's idle() does not drive.
    for (int i = 0; i < 20 && alarms.peekNextScheduledAlarm() == null; i++)
    {
      Thread.sleep(100);
    }
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    Intent wakeUp = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(AlarmReceiver.class.getName(), wakeUp.getComponent().getClassName());
    // The next wake-up again carries -1, so when it fires it shows nothing and only re-arms
    // itself.
    assertEquals(-1, wakeUp.getIntExtra("notifyType", 0));
  }
}
