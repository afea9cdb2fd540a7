/*
 * Starts the game with Robolectric as its host, as a phone would: the game's server stand-in runs,
 * the device has its ANDROID_ID, the player has allowed both permissions, the launcher activity starts, then the activity it
 * starts, and the main looper is idled while the worker threads finish. The app's log goes to
 * stdout. Not a test: surefire's default includes skip this name; README says how to run it.
 */
package com.garrania.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.garrania.server.GameServer;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartGame
{
  @Test
  @SuppressWarnings("unchecked")
  public void start() throws Exception
  {
    ShadowLog.stream = System.out;
    GameServer server = new GameServer();
    Application app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    String launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
    Activity splash = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher), intent).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    intent = shadowOf(splash).getNextStartedActivity();
    Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    for (int i = 0; i < 50; i++)
    {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    server.stop();
  }
}
