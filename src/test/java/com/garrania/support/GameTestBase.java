/*
 * What the game's tests share: the server stand-in, a device with its ANDROID_ID, app statics put
 * back to a fresh start, Bugly's crash handler put back after each test, and GameActivity started
 * as the launcher starts it.
 */
package com.garrania.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;

import com.garrania.plugin.Bridge;
import com.garrania.plugin.PluginSkin;
import com.garrania.server.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
  protected static final String ANDROID_ID = "3f2a9c0d7b1e4a56";
  protected static GameServer server;
  private Thread.UncaughtExceptionHandler crashHandler;

  @BeforeClass
  public static void startServer() throws Exception
  {
    server = new GameServer();
  }

  @AfterClass
  public static void stopServer()
  {
    server.stop();
  }

  @Before
  public void freshStart() throws Exception
  {
    crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    PluginSkin.hasSDKloginSuccess = false;
    Field sdkInit = Bridge.class.getDeclaredField("sdkInit");
    sdkInit.setAccessible(true);
    sdkInit.set(null, null);
    Bridge.setOpenId("");
    Bridge.setBackKeyEnable(true);
    server.requests.clear();
  }

  /** Lets the game's worker threads, and what they hand the main thread, end within the test. */
  @After
  public void finishWork() throws Exception
  {
    waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
        && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.garrania"))));
    Thread.setDefaultUncaughtExceptionHandler(crashHandler);
  }

  /** Starts GameActivity, with both permissions granted or neither. */
  protected ActivityController<GameActivity> startGame(boolean granted)
  {
    if (granted)
    {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    return Robolectric.buildActivity(GameActivity.class).setup();
  }

  /** Idles the main looper while worker threads run, until the condition holds or 10 s pass. */
  protected static boolean waitFor(Callable<Boolean> condition) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      if (condition.call())
      {
        return true;
      }
      Thread.sleep(50);
    }
    return false;
  }

  /** Everything logged under the tag, one entry a line. */
  protected static String log(String tag)
  {
    StringBuilder sb = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
    {
      sb.append(item.msg).append('\n');
    }
    return sb.toString();
  }

  /** How often the SDK has signed the player in. */
  protected static int sdkLogins()
  {
    return log("Sdk").split("login ", -1).length - 1;
  }

  protected static String lua()
  {
    return log("Lua");
  }

  /** Starts the game granted and waits until the login result has started Lua's main file. */
  protected ActivityController<GameActivity> startLoggedIn() throws Exception
  {
    ActivityController<GameActivity> game = startGame(true);
    waitFor(() -> lua().contains("loadMainFile()"));
    return game;
  }

  protected static String requests()
  {
    return String.join("\n", server.requests);
  }
}
