/*
 * Drives the channel plugin through Bridge, as GameActivity and the game's Lua do, on top of
 * GameTestBase's start-up helpers. Platform's notifiers play the SDK's own callbacks. Assertions
 * read the recorded requests and the SDK and Lua logs as text. waitFor covers the steps that
 * finish on worker threads.
 */
package com.garrania.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrania.fortest.ForTest;
import com.garrania.support.GameTestBase;
import com.hireal.utils.Util;
import com.hirealgameuc.Platform;
import com.hirealgameuc.entity.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The plugin's calls, as GameActivity and the game's Lua reach them through Bridge. */
public class LoginTest extends GameTestBase
{
  /**
   * Sample order from Lua. product_name arrives URL-encoded, and rmb and amount are numeric
   * strings; the purchase test checks how each field maps onto the SDK's pay call.
   */
  private static final String ORDER = "{\"zoneid\":\"z1\",\"serverName\":\"S1\",\"userName\":\"hero\",\"app_user_id\":\"r1\","
      + "\"userLv\":\"10\",\"vipLv\":\"2\",\"orderid\":\"o1\",\"product_name\":\"60%20gems\",\"amount\":\"1\",\"rmb\":\"6\",\"product_id\":\"p6\"}";

  @Test
  public void channelSignInFillsBridgeAndCompletesInit() throws Exception
  {
    startLoggedIn();
    String requests = requests();
    // BIReport.install sends the MD5 of ANDROID_ID as deviceId and the channel "uc" as query
    // parameters.
    assertTrue(requests.contains("/bi/report?event=install&deviceId=" + Util.getMD5(ANDROID_ID) + "&channel=uc"));
    // (?s) lets .* match across line breaks, since requests() holds several requests. The token is
    // random, so the pattern accepts any token up to the next '&'.
    assertTrue(requests.matches("(?s).*/rq-sanguo-hengsao/skCheckLogin\\?openId=" + ANDROID_ID + "&token=[^&]+&channel_code=9.*"));
    // The stored openId joins channel code 9, '@' and the SDK's user id.
    assertEquals("9@" + ANDROID_ID, Bridge.getOpenId());
    assertEquals("uc", Bridge.getApkFrom());
    assertEquals("uc", Bridge.getSubChannel());
    assertFalse(Bridge.getAccessToken().isEmpty());
    assertTrue(Bridge.isSdkInit());
    // The access token must never appear in the log tagged "lf".
    assertFalse(log("lf").contains(Bridge.getAccessToken()));

    server.requests.clear();
    Platform.getInstance().loginNotifier.onSuccess(new UserInfo("u3", "a+b/c"));
    // The SDK token "a+b/c" must reach the check URL-encoded as a%2Bb%2Fc, so that '+' and '/'
    // survive in the query string.
    assertTrue(waitFor(() -> requests().contains("skCheckLogin?openId=u3&token=a%2Bb%2Fc&channel_code=9")));
  }

  @Test
  public void userThatTheCheckRefusesStopsThere() throws Exception
  {
    startLoggedIn();
    // Clearing openId first lets the assertion below show that the refused login stored nothing.
    Bridge.setOpenId("");
    server.requests.clear();
    Platform.getInstance().loginNotifier.onSuccess(new UserInfo("someone", ""));
    assertTrue(waitFor(() -> requests().contains("skCheckLogin?openId=someone&token=&")));
    // Gives a late answer from the worker thread time to post, and drains the main looper, before
    // checking that nothing changed.
    Thread.sleep(500);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("", Bridge.getOpenId());
    assertFalse(requests().contains("/sanguo/token"));
  }

  @Test
  public void gameLoginHandsTheSignedResultToLuaThenLoadsMainFile() throws Exception
  {
    startLoggedIn();
    String openId = "9@" + ANDROID_ID;
    // The token request signs openId with the MD5 of openId followed by a fixed salt string.
    assertTrue(requests().contains("/sanguo/token?openId=" + openId + "&sign=" + Util.getMD5(openId + "PLACEHOLDER_SIGN_SALT")));
    String lua = lua();
    int result = lua.indexOf("_G_LOGIN_SET_RESULT({\"feedback\":1000,\"openId\":\"" + openId + "\"");
    // The login result must reach Lua before loadMainFile(), so the main script starts with the
    // result already set.
    assertTrue(result >= 0 && result < lua.indexOf("loadMainFile()"));
  }

  @Test
  public void gameLoginWithoutAnswerLoadsNothing() throws Exception
  {
    String pkg = RuntimeEnvironment.getApplication().getPackageName();
    // Points TOKEN_SERVICE at an address the test expects to fail. HttpUtil.get then returns "",
    // and Lua receives _G_LOGIN_SET_RESULT() with no argument.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
        .applicationInfo.metaData.putString("TOKEN_SERVICE", "http://127.0.0.1:9/sanguo/token");
    // As GameActivityTest's last assertion shows, startGame(true) starts without a permission
    // request.
    startGame(true);
    assertTrue(waitFor(() -> lua().contains("_G_LOGIN_SET_RESULT()")));
    assertFalse(lua().contains("loadMainFile"));
  }

  @Test
  public void luaLoginAnswersThroughTheCallback() throws Exception
  {
    startLoggedIn();
    server.requests.clear();
    Bridge.login("", 7);
    // luaCallback releases the handle right after calling it, so the release line marks the answer
    // as delivered.
    assertTrue(waitFor(() -> lua().contains("release function#7")));
    assertTrue(requests().contains("/sanguo/token?openId=9@" + ANDROID_ID));
    assertTrue(lua().contains("function#7({\"feedback\":1000,\"openId\":\"9@" + ANDROID_ID));
  }

  @Test
  public void switchAccountFromLuaSignsInAgain() throws Exception
  {
    startLoggedIn();
    int logins = sdkLogins();
    Bridge.switchAccount("", 0);
    // Switching from Lua logs the SDK out, sends Lua back to the login panel and starts exactly
    // one more SDK login.
    assertTrue(log("Sdk").contains("logout"));
    assertTrue(lua().contains("_G_LOGOUTTO_LOGINPANEL()"));
    assertEquals(logins + 1, sdkLogins());
  }

  @Test
  public void switchAccountFromTheSdkLogsInWithTheNewToken() throws Exception
  {
    startLoggedIn();
    server.requests.clear();
    Platform.getInstance().switchAccountNotifier.onSuccess(new UserInfo("u2", "t/2"));
    assertTrue(lua().contains("_G_LOGOUTTO_LOGINPANEL()"));
    // A switch started by the SDK answers through the global _G_LOGIN_CALLBACK, not through a
    // function handle, and carries the new openId "9@u2".
    assertTrue(waitFor(() -> lua().contains("_G_LOGIN_CALLBACK({\"feedback\":1000,\"openId\":\"9@u2\"")));
    assertTrue(requests().contains("openId=9@u2&sign=" + Util.getMD5("9@u2PLACEHOLDER_SIGN_SALT")));
    // The new SDK token "t/2" goes out URL-encoded as t%2F2, followed by the app id and channel
    // id.
    assertTrue(requests().endsWith("&accessToken=t%2F2&appId=10001&channelId=9"));
    assertFalse(log("lf").contains("t%2F2"));
  }

  @Test
  public void purchaseHandsTheOrderToTheSdkAndAnswersLua()
  {
    startGame(true);
    Bridge.purchase(ORDER, 5);
    String sdk = log("Sdk");
    // Field mapping: orderid becomes cpOrderID; product_name is decoded into goodsName; amount
    // becomes count; rmb becomes amount; product_id becomes goodsID.
    assertTrue(sdk, sdk.contains("pay {cpOrderID=o1, goodsName=60 gems, count=1, amount=6, goodsID=p6, extrasParams=wu}"));
    assertTrue(sdk.contains("role {serverID=z1, serverName=S1, gameRoleName=hero, gameRoleID=r1"));
    // The stand-in answers unpaid.
    assertTrue(lua().contains("function#5({\"zoneid\":\"z1\""));
    // Lua gets the order JSON back with errorno appended, and then the handle is released.
    assertTrue(lua().endsWith("\"errorno\":-2})\nrelease function#5\n"));

    // Each later outcome answers function#5 again: SDK success gives 0, cancel gives -2, and
    // Bridge.payCallback(0) gives 0.
    Platform.getInstance().payNotifier.onSuccess("sdk-o1", "o1", "");
    assertTrue(lua().endsWith("\"errorno\":0})\nrelease function#5\n"));
    Platform.getInstance().payNotifier.onCancel("o1");
    assertTrue(lua().endsWith("\"errorno\":-2})\nrelease function#5\n"));
    Bridge.payCallback(0);
    assertTrue(lua().endsWith("\"errorno\":0})\nrelease function#5\n"));

    // A non-numeric rmb makes no new SDK call, so the SDK log stays as it was.
    Bridge.purchase(ORDER.replace("\"rmb\":\"6\"", "\"rmb\":\"six\""), 6);
    assertEquals(sdk, log("Sdk"));
  }

  @Test
  public void roleReportHandsTheSdkWhatTheReportTypeNames()
  {
    startGame(true);
    // reportType "0" reports role creation; missing names are sent as empty strings and
    // isCreateRole is true.
    Bridge.reportloginGameRole("{\"reportType\":\"0\",\"zoneId\":\"z1\",\"roleId\":\"r1\",\"roleCTime\":\"100\"}");
    String sdk = log("Sdk");
    assertTrue(sdk.contains("setGameRoleInfo {serverID=z1, gameRoleID=r1, roleCreateTime=100, serverName=, gameRoleName=,"));
    assertTrue(sdk.endsWith("isCreateRole=true\n"));

    String role = "{\"reportType\":\"2\",\"zoneId\":\"z1\",\"roleId\":\"r1\",\"roleCTime\":\"100\",\"zoneName\":\"S1\","
        + "\"roleName\":\"hero\",\"roleGold\":\"50\",\"vipLv\":\"2\",\"roleLevel\":\"10\",\"guildName\":\"g\",\"guildId\":\"g1\"";
    // reportType "2" without fightingCapacity reports nothing. Once that field is added, every
    // field is mapped and isCreateRole is false.
    Bridge.reportloginGameRole(role + "}");
    assertEquals(sdk, log("Sdk"));
    Bridge.reportloginGameRole(role + ",\"fightingCapacity\":\"900\"}");
    sdk = log("Sdk");
    assertTrue(sdk.contains("serverName=S1, gameRoleName=hero, gameBalance=50, vipLevel=2, gameUserLevel=10, partyName=g, partyId=g1, gameRolePower=900"));
    assertTrue(sdk.endsWith("isCreateRole=false\n"));
  }

  @Test
  public void exitShowsTheGamesOwnPanel()
  {
    startGame(true);
    Bridge.logout(3);
    // Exit answers the Lua handle with ExitPanel rather than showing an SDK exit dialog.
    assertTrue(lua().contains("function#3(ExitPanel)"));
  }

  @Test
  public void testConfigNamesTheTestDevicesAndTheirUrl()
  {
    // Lists two imei elements; a match with any one of them marks the device as a test device.
    String config = "<config><url>http://t/token</url><imei>860000000000001</imei><imei>2</imei></config>";
    ForTest forTest = new ForTest();
    forTest.setConfig(config, "2");
    assertTrue(forTest.urlIsValid());
    assertEquals("http://t/token", forTest.getURL());

    // setConfig never sets testValid back to false, so setDefault is needed between configs for a
    // non-match to read false.
    forTest.setDefault();
    forTest.setConfig(config, "3");
    assertFalse(forTest.isTestValid() || forTest.urlIsValid());
    // An empty response fails to parse; the exception is caught and the defaults stay.
    forTest.setConfig("", "2");
    assertFalse(forTest.isTestValid());
    forTest.setDefault();
    // Here the loop sets testValid, and then item(0) of the missing url element returns null, so
    // getTextContent throws and the catch leaves url as "".
    forTest.setConfig("<config><imei>2</imei></config>", "2");
    assertTrue(forTest.isTestValid());
    assertFalse(forTest.urlIsValid());
  }
}
