/*
 * Hosts the Cocos2d-x game and ties it to the channel Sdk, the Bridge plugin layer and Lua.
 * onCreate stores the activity in static fields, builds the channel skin from the APP_SDK
 * meta-data, records device ids and the update path, fetches a test-environment config on a worker
 * thread, and starts Bridge init. Sdk.init runs only from the permission check or from the
 * permission-result callback. When Bridge reports success and the SDK is ready, preLogin runs with
 * this activity as the LoginListener, and afterLogin passes the login result to Lua. Each
 * lifecycle callback is forwarded to Sdk and, where it applies, to Bridge.
 */
package com.garrania.support;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.hireal.utils.CallLuaUtil;
import com.hireal.utils.HttpUtil;
import com.hireal.utils.MoonCommon;
import com.hireal.utils.Util;
import com.garrania.fortest.ForTest;
import com.garrania.plugin.Bridge;
import com.garrania.plugin.Plugin;
import com.garrania.plugin.PluginSkin;
import com.hirealgameuc.Sdk;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends Cocos2dxActivity implements Plugin.LoginListener
{
  public static final int EXTERNAL_STORAGE_REQ_CODE = 15;
  public static final int READ_PHONE_STATE_REQ_CODE = 20;// 请求码

  protected static final String TAG = "GameActivity";
  public static final String LUA_BOOT_FUNC = "__G_BOOT__";
  public static String loginResult = "";
  public static boolean hasInit;
  /** 1.申请相关权限 */
  private static boolean hasPermission = false;// 是否有外部存储器的读写权限
  private static boolean hasReadPhoneStatePermission = false;// 是否有读取手机状态的权限
  private static boolean applySuccess = false;// 是否成功获取了权限

  /**
   * Set to true by hideLoading and reset to false in onDestroy, so a recreated activity starts
   * with loading not yet over.
   */
  private static boolean isLoadingOver = false;
  /**
   * Static handle set first in onCreate, so the static helpers startGame and removeGameBack can
   * reach the activity without an instance.
   */
  private static Cocos2dxActivity mainActivity;
  private Cocos2dxGLSurfaceView glSurfaceView;

  /**
   * Starts true and is only ever lowered, in onStop, when the process is no longer in the
   * foreground.
   */
  private boolean isAppForeground = true;
  boolean isActive = false;
  public static GameActivity instance;
  /**
   * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
   * always show the toast.
   */
  private long exitTime = 0;

  /** UC渠道相关参数 **/
  private final String quick_productCode = "YOUR_QUICK_PRODUCT_CODE";
  private final String quick_productKey = "YOUR_QUICK_PRODUCT_KEY";

  public boolean isSdkInit = false;

  public Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {

    // Set before the Sdk and Bridge calls below, so any callback they trigger can already reach
    // the activity through these static fields.
    mainActivity = this;

    instance = this;
    Sdk.getInstance().onCreate(this);

    // 根据 meta-data 中的 APP_SDK 创建渠道皮肤
    sk = new PluginSkin(App.getMetaStr("APP_SDK"));

    Bridge.setCocosActivity(this);
    // 获取设备id的一些操作
    Bridge.setHashDeviceId(Bridge.getHashedDeviceId(this.getApplicationContext()));
    Bridge.setIMEI(DeviceUuidFactory.getIMEI(this.getApplicationContext()));
    // Builds a directory path such as <filesDir>/.update/ with a trailing separator, so callers
    // can append file names directly.
    Bridge.setWritablePath(getFilesDir().getAbsolutePath() + File.separator + ".update" + File.separator);

    super.onCreate(savedInstanceState);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    MoonCommon.setContext(this);
    checkAppPermission();

    // Runs on a worker thread because HttpUtil.get does network I/O, which Android does not allow
    // on the main thread. Config and ForTest are therefore filled in asynchronously, and nothing
    // here makes other code wait for them.
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        Config.URL_ROOT = App.getMetaStr("SERVER_ROOT_URL");
        Log.d("Tiny", "Config.URL_ROOT=" + Config.URL_ROOT);
        if (ForTest.forTest == null)
        {
          ForTest.forTest = new ForTest();
        }
        ForTest.forTest.setDefault();
        // With a root of R, the path becomes R/sanguoUpgrade/cn/xml/ followed by
        // Config.TEST_CONFIG_FILE.
        Config.TEST_CONFIG_PATH = Config.URL_ROOT + File.separator + "sanguoUpgrade/cn/xml/" + Config.TEST_CONFIG_FILE;
        Log.d("Tiny", "Config.TEST_CONFIG_PATH=" + Config.TEST_CONFIG_PATH);
        String response = HttpUtil.get(Config.TEST_CONFIG_PATH, "");
        // The fetched config and the device IMEI together decide, through isTestValid, whether
        // this device uses the test or the production environment.
        ForTest.forTest.setConfig(response, Bridge.getIMEI());
        if (ForTest.forTest.isTestValid())
        {
          Log.d("Tiny", "这个账号访问测试环境");
        }
        else
        {
          Log.d("Tiny", "这个账号访问正式环境");
        }
      }
    }).start();

    // 初始化崩溃上报
    try
    {
      CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Puts a background fragment over the content view. It stays until removeGameBack detaches it.
    MainBackFragment.attachTo(mainActivity);

    // If Bridge init fails, the app exits. On success, once the SDK state is known, the UI thread
    // either starts preLogin or shows a toast and finishes.
    Bridge.init(new Plugin.PluginInitComplete()
    {
      @Override
      public void initComplete(boolean result)
      {
        if (result)
        {
          GameActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              // in Bridge.init() sdk maybe no init: look again in a second, without blocking the UI thread.
              if (Bridge.isSdkInit() == null)
              {
                handler.postDelayed(this, 1000);
                return;
              }
              if (Bridge.isSdkInit())
              {
                // Passes this activity as the LoginListener, so the login outcome comes back
                // through afterLogin.
                Bridge.preLogin(GameActivity.this, GameActivity.this);
              }
              else
              {
                Toast.makeText(GameActivity.mainActivity, "初始化渠道包失败，请重新启动游戏", Toast.LENGTH_SHORT).show();
                GameActivity.mainActivity.finish();
              }
            }
          });
        }
        else
        {
          exitApp();
        }
      }
    }, this);
  }

  PluginSkin sk = null;

  /**
   * Compares both permissions against PERMISSION_GRANTED. If both are held, it sets up
   * the skin and initialises the SDK right away. Otherwise it requests both with request code 1,
   * and the SDK init moves to onRequestPermissionsResult. If the check throws, the SDK is
   * initialised anyway.
   */
  public void checkAppPermission()
  {
    try
    {
      int phoneStateResult = ContextCompat.checkSelfPermission(GameActivity.this, android.Manifest.permission.READ_PHONE_STATE);
      int storageResult = ContextCompat.checkSelfPermission(GameActivity.this,
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (phoneStateResult == PackageManager.PERMISSION_GRANTED && storageResult == PackageManager.PERMISSION_GRANTED)
      {
        Util.logI("lf", "have permission  do  login!");
        sk.quickSDKInitSetting();
        Sdk.getInstance().init(GameActivity.this, quick_productCode, quick_productKey);
      }
      else
      {
        Util.logI("lf", "no permission  do  apply!");
        String[] perms =
        { android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
        ActivityCompat.requestPermissions(GameActivity.this, perms, 1);
      }
    }
    catch (Exception l_e)
    {
      Util.logI("lf", "have localException do init");
      sk.quickSDKInitSetting();
      Sdk.getInstance().init(GameActivity.this, quick_productCode, quick_productKey);
    }
  } 

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Only the first result is checked. It belongs to READ_PHONE_STATE, the first entry of the
    // array passed to requestPermissions. The requestCode is not compared. An interrupted request
    // gives empty arrays and counts as denied.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    {
      Util.logI("lf", "app success and  init sdk !");
      sk.quickSDKInitSetting();
      Sdk.getInstance().init(instance, quick_productCode, quick_productKey);
    }
    else
    {
      Log.e("lf", "onRequestPermissionsResult Fail");
      // The dialog appears when either rationale call returns false. Both of its buttons go on to
      // initialise the SDK. When both return true, the branch below only logs and no SDK init
      // happens.
      if (!(ActivityCompat.shouldShowRequestPermissionRationale(GameActivity.this,
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
          && ActivityCompat.shouldShowRequestPermissionRationale(GameActivity.this,
              android.Manifest.permission.READ_PHONE_STATE)))
      {

        Log.e("lf", "ActivityCompat shouldShowRequestPermissionRationale false");

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("权限设置");
        dialog.setMessage("请在设置中打开权限");
        dialog.setPositiveButton("前往应用设置", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", GameActivity.this.getPackageName(), null);
            intent.setData(uri);
            // The settings screen's result comes back through onActivityResult, which forwards it
            // to Sdk and Bridge. The SDK is initialised straight after, without waiting for the
            // user to return.
            instance.startActivityForResult(intent, 999);
            sk.quickSDKInitSetting();
            Sdk.getInstance().init(instance, quick_productCode, quick_productKey);

          }
        }).setNegativeButton("关闭", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            Toast.makeText(GameActivity.this, "权限被拒绝", Toast.LENGTH_LONG).show();
            sk.quickSDKInitSetting();
            Sdk.getInstance().init(instance, quick_productCode, quick_productKey);
          }
        }).show();

      }
      else
      {
        Log.d("lf", "ActivityCompat shouldShowRequestPermissionRationale true");
      }
    }

  }

  // 悬浮窗权限检测
  private boolean checkFloatPermission(Context context)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      boolean result = false;
      try
      {
        Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
        result = (boolean) canDrawOverlays.invoke(null, context);
        Log.e("lf", "checkFloatPermission:-->" + result);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return result;
    }
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      return getAppOps(context);
    }
    return true;
  }

  /**
   * Calls AppOpsManager.checkOp(int, int, String) by reflection with op 24, the calling uid and
   * the package name. It returns true only when the mode is AppOpsManager.MODE_ALLOWED. Any
   * exception or missing service gives false.
   */
  private static boolean getAppOps(Context context)
  {
    boolean state = false;
    try
    {
      Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
      if (appOps == null)
      {
        return false;
      }
      Method method = appOps.getClass().getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
      if (method == null)
      {
        return false;
      }
      int mode = (Integer) method.invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName());
      state = mode == AppOpsManager.MODE_ALLOWED;
    }
    catch (Exception e)
    {
      Log.e("lf", "permissions judge: -->" + e.toString());
      return false;
    }
    return state;

  }

  @Override
  protected void onStart()
  {
    super.onStart();
    Sdk.getInstance().onStart(this);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    Sdk.getInstance().onRestart(this);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    Sdk.getInstance().onPause(this);

    Bridge.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    Sdk.getInstance().onResume(this);

    Bridge.onResume();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    Sdk.getInstance().onStop(this);
    Bridge.onStop();
    // Queries the running processes, so the flag reflects the whole app and not just this
    // activity.
    if (!isAppOnForeground())
    {
      isAppForeground = false;
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    Sdk.getInstance().onDestroy(this);
    Bridge.destroy();
    isLoadingOver = false;
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    Sdk.getInstance().onNewIntent(intent);
    Bridge.onNewIntent(intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    Bridge.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
    super.removeUnusedTextures();
  }

  public static Cocos2dxActivity getMainActivity()
  {
    return mainActivity;
  }

  @Override
  public void onTrimMemory(int level)
  {
    super.onTrimMemory(level);
    // Levels below TRIM_MEMORY_UI_HIDDEN are the running-low levels (5, 10, 15). These free unused
    // textures through onLowMemory. UI_HIDDEN and the background levels only reach the superclass.
    if (level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
    {
      onLowMemory();
    }
  }

  public static void hideLoading()
  {
    isLoadingOver = true;
  }

  public static void removeGameBack()
  {
    MainBackFragment.detachFrom(mainActivity);
  }

  /**
   * Returns true only when a running process named after this package has IMPORTANCE_FOREGROUND. A
   * null process list counts as background.
   */
  public boolean isAppOnForeground()
  {
    ActivityManager activityManager = (ActivityManager) getApplicationContext()
        .getSystemService(Context.ACTIVITY_SERVICE);
    String packageName = getApplicationContext().getPackageName();

    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
    if (appProcesses == null)
      return false;

    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
    {
      if (appProcess.processName.equals(packageName)
          && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
      {
        return true;
      }
    }
    return false;
  }

  @SuppressLint("NewApi")
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus)
    {
      // Reapplies the immersive flags each time the window regains focus, for example after the
      // permission or settings dialogs.
      hideSystemUI();
    }

  }

  @SuppressLint("NewApi")
  @Override
  public Cocos2dxGLSurfaceView onCreateView()
  {
    glSurfaceView = new Cocos2dxGLSurfaceView(this);
    // Must come after glSurfaceView is assigned, because hideSystemUI sets the flags on that view.
    hideSystemUI();
    // Asks for RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    return glSurfaceView;
  }

  @SuppressLint("NewApi")
  private void hideSystemUI()
  {
    // Guarded at API 19 because SYSTEM_UI_FLAG_IMMERSIVE_STICKY only exists from that level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      glSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // A disabled back key goes to the default handling, which ends in onBackPressed.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && Bridge.isBackKeyEnable())
    {
      // 两秒内连按两次返回键退出程序
      if ((System.currentTimeMillis() - exitTime) > 2000)
      {
        Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
        exitTime = System.currentTimeMillis();
      }
      else
      {
        finish();
        // System.exit after finish ends the whole process, including the engine, and not just this
        // activity.
        System.exit(0);
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Posts to the UI thread because it is called from Bridge's init callback, whose thread is not
   * fixed by this code.
   */
  private void exitApp()
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        Toast.makeText(GameActivity.this, "SDK init failed", Toast.LENGTH_SHORT).show();
        finish();
        System.exit(0);
      }
    });
  }

  @Override
  public void afterLogin(final String p_loginResult)
  {
    // Null or empty results are ignored. Otherwise the result is handed to Lua before
    // loadMainFile, so the main script starts with it already set.
    if (p_loginResult != null && p_loginResult.length() > 0)
    {
      CallLuaUtil.luaCallByName(this, "_G_LOGIN_SET_RESULT", p_loginResult);

      CallLuaUtil.luaCallByName(this, "loadMainFile", "");
    }
  }

  public static void startGame()
  {
    // Passes whatever loginResult currently holds, which starts out empty, to the Lua login
    // callback.
    CallLuaUtil.luaCallByName(mainActivity, "_G_LOGIN_CALLBACK", loginResult);
  }

  public static GameActivity getInstance()
  {
    return instance;
  }

  @Override
  public void onBackPressed()
  {
    // Bridge can disable the back key. In that case the press is dropped before the default finish
    // behaviour runs.
    if (!Bridge.isBackKeyEnable())
    {
      Log.d("Tiny", "can't onBackPressed");
      return;
    }
    super.onBackPressed();
    Log.d("Tiny", "onBackPressed");
  }
}
