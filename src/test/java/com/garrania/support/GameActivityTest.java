/*
 * Checks GameActivity's start-up, permission answers, back key, memory trimming and Lua entry
 * points under Robolectric, plus the splash screen that leads to it. Games are started through
 * GameTestBase. Effects are read from Bridge's static values, the recorded requests, the SDK and
 * Lua logs, and Robolectric's shadows of dialogs, toasts and started activities.
 */
package com.garrania.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garrania.fortest.ForTest;
import com.garrania.plugin.Bridge;
import com.hireal.utils.Util;
import com.tencent.bugly.crashreport.CrashReport;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GameActivityTest extends GameTestBase
{
  /**
   * The order matches the order of the grant results passed to onRequestPermissionsResult below.
   */
  private static final String[] PERMS = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

  @Test
  public void splashShowsWhiteThenStartsTheGame()
  {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(Color.WHITE, ((ColorDrawable) content.getBackground()).getColor());
    // Two seconds of main-looper time is enough for the splash to start GameActivity and finish
    // itself.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void startUpPreparesTheGameAndLogsIn() throws Exception
  {
    ActivityController<GameActivity> game = startLoggedIn();
    GameActivity activity = game.get();
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    assertTrue(activity.getFragmentManager().findFragmentByTag(MainBackFragment.TAG).isAdded());
    // GameActivity stores the same value that Bridge.getHashedDeviceId computes: the MD5 of
    // ANDROID_ID.
    assertEquals(Util.getMD5(ANDROID_ID), Bridge.getHashDeviceId());
    // With no readable device id, getIMEI keeps the UUID it stored on its first call, so this
    // second call returns the same value.
    assertEquals(DeviceUuidFactory.getIMEI(activity), Bridge.getIMEI());
    assertTrue(requests().contains("/sanguoUpgrade/cn/xml/testConfig.xml"));
    assertTrue(requests().contains("/sanguo/token?"));
    // The crash reporter must get the configured app id and the application context, not the
    // activity.
    assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    assertSame(activity.getApplicationContext(), CrashReport.getContext());
    // Runs the rest of the lifecycle, which GameActivity forwards through Bridge to the plugin.
    game.pause().resume().stop().destroy();
  }

  @Test
  public void testDeviceAsksTheTestTokenService() throws Exception
  {
    // Sets a device id that the served test config is expected to list; the wait on isTestValid
    // below confirms the match.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
    startLoggedIn();
    assertEquals("860000000000001", Bridge.getIMEI());
    assertTrue(waitFor(() -> ForTest.forTest.isTestValid()));
    server.requests.clear();
    Bridge.login("", 1);
    assertTrue(waitFor(() -> requests().contains("/sanguo/test/token?")));
    // A test device's Lua login goes only to the test token service, never to the production one.
    assertFalse(requests().contains("/sanguo/token?"));
  }

  @Test
  public void permissionsAreRequestedAndEveryAnswerInitialisesTheSdk()
  {
    GameActivity activity = startGame(false).get();
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(1, request.requestCode);
    assertEquals(2, request.requestedPermissions.length);
    // Takes the next activity started for a result, so that the settings intent later is the next
    // one read.
    shadowOf(activity).getNextStartedActivityForResult();
    int denied = PackageManager.PERMISSION_DENIED;

    // Both rationales true: only a log line.
    for (String perm : PERMS)
    {
      shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
    }
    int logins = sdkLogins();
    // When the rationale can still be shown, a full denial only logs; it opens no dialog and
    // starts no SDK login.
    activity.onRequestPermissionsResult(1, PERMS, new int[] { denied, denied });
    // An interrupted request answers with empty arrays.
    activity.onRequestPermissionsResult(1, new String[0], new int[0]);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(logins, sdkLogins());

    // With the first permission's rationale now false, a denial opens the settings dialog.
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], false);
    activity.onRequestPermissionsResult(1, PERMS, new int[] { denied, denied });
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("权限设置", shadowOf(dialog).getTitle());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The positive button opens this app's details page in system settings and still starts one
    // SDK login.
    Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:com.hengsao.Mbag", settings.getDataString());
    assertEquals(logins + 1, sdkLogins());

    activity.onRequestPermissionsResult(1, PERMS, new int[] { denied, denied });
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
    assertEquals(logins + 2, sdkLogins());

    // A partial grant also starts the SDK login, so every answer after the rationale case leads to
    // one.
    activity.onRequestPermissionsResult(1, PERMS, new int[] { PackageManager.PERMISSION_GRANTED, denied });
    assertEquals(logins + 3, sdkLogins());

    assertNull(shadowOf(startGame(true).get()).getLastRequestedPermission());
  }

  @Test
  public void backKeyAsksTwiceAndLuaCanDisableIt()
  {
    GameActivity activity = startGame(true).get();
    // With the key disabled, back presses log a line but show no toast and do not finish the
    // activity.
    Bridge.setBackKeyEnable(false);
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertNull(ShadowToast.getTextOfLatestToast());
    assertTrue(log("Tiny").contains("can't onBackPressed"));
    assertFalse(activity.isFinishing());

    Bridge.setBackKeyEnable(true);
    // The first press is consumed and shows a toast; the onBackPressed that follows finishes the
    // activity.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void memoryTrimFreesTexturesAndFocusHidesSystemUi()
  {
    GameActivity activity = startGame(true).get();
    activity.onLowMemory();
    assertEquals("removeUnusedTextures\n", log("Cocos2dxActivity"));
    // TRIM_MEMORY_UI_HIDDEN frees nothing, while TRIM_MEMORY_RUNNING_LOW frees textures again,
    // giving the second line.
    activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
    assertEquals(1, log("Cocos2dxActivity").split("\n").length);
    activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
    assertEquals(2, log("Cocos2dxActivity").split("\n").length);

    View game = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    game.setSystemUiVisibility(0);
    // Regaining focus puts back the immersive-sticky flag that was cleared just above.
    activity.onWindowFocusChanged(true);
    assertTrue((game.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
  }

  @Test
  public void luaRemovesTheBackgroundAndStartsTheGame()
  {
    GameActivity activity = startGame(true).get();
    GameActivity.removeGameBack();
    // The removal is posted to the main thread, so the looper must run before the fragment is
    // gone.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(activity.getFragmentManager().findFragmentByTag(MainBackFragment.TAG));
    // A second removal, with no fragment left, must not throw.
    GameActivity.removeGameBack();

    GameActivity.loginResult = "{\"feedback\":1000}";
    GameActivity.startGame();
    // loginResult is static, so it is reset to keep it from leaking into other tests.
    GameActivity.loginResult = "";
    assertTrue(lua().contains("_G_LOGIN_CALLBACK({\"feedback\":1000})"));
  }
}
