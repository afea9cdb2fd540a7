/*
 * Connects the game's Lua side to an account and payment SDK (Platform, Sdk, User, Payment) for
 * init, login, account switching, payment, role reporting and exit. init registers the SDK
 * notifiers and starts SDK init. A successful init opens SDK login, whose result is checked
 * against a login server; on success the identity is stored in Bridge and the listener saved by
 * init is told that init is complete. Game-side login then sends a signed request built from those
 * Bridge values to the token service and passes the reply to Lua and to any waiting listener or
 * Lua callback id. purchase keeps the order JSON and callback id so the pay notifier can answer
 * Lua with an errorno field added.
 */
package com.garrania.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hireal.utils.CallLuaUtil;
import com.hireal.utils.Util;
import com.garrania.fortest.ForTest;
import com.garrania.support.App;
import com.garrania.support.BIReport;
import com.garrania.support.GameActivity;
import com.hirealgameuc.Extend;
import com.hirealgameuc.Payment;
import com.hirealgameuc.Platform;
import com.hirealgameuc.Sdk;
import com.hirealgameuc.User;
import com.hirealgameuc.entity.GameRoleInfo;
import com.hirealgameuc.entity.OrderInfo;
import com.hirealgameuc.entity.UserInfo;
import com.hirealgameuc.notifier.ExitNotifier;
import com.hirealgameuc.notifier.InitNotifier;
import com.hirealgameuc.notifier.LoginNotifier;
import com.hirealgameuc.notifier.LogoutNotifier;
import com.hirealgameuc.notifier.PayNotifier;
import com.hirealgameuc.notifier.SwitchAccountNotifier;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginSkin extends PluginCocosAware {

	private static final String TAG = "PluginSkin";

	public static final int REQUEST_CODE = 1;

	/**
	 * Set to true on the UI thread just before SDK login is opened after a successful init.
	 */
	public static boolean hasOpenLogin = false;

	/**
	 * Set after the login server answers with feedback 1000; once true, init skips SDK init and
	 * reports completion at once.
	 */
	public static boolean hasSDKloginSuccess = false;

	/**
	 * Holds the last successful server reply; it starts empty, so callbacks receive "" until a
	 * check succeeds.
	 */
	private String loginResult = "";
	/**
	 * Lua callback id for the pending login; 0 means none is pending.
	 */
	private int loginCallback;
	private int exitCallback = 0;
	private int purchaseCallback;
	/**
	 * One-shot listener that loginCallback clears after calling it.
	 */
	private Plugin.LoginListener preloginListener;
	private JSONObject purchaseInfo;
	/**
	 * Static, so the SDK notifiers can reach the listener passed to the most recent init.
	 */
	private static Plugin.PluginInitComplete initListener = null;

	private static boolean hasInitSuccess = false;

	public PluginSkin(String id) {
		super(id);
	}

	@Override
	public void preLogin(Activity activity, final String msg,
			final Plugin.LoginListener listener) {
		// The wrapper stores the result and pushes it to Lua before calling the caller's listener,
		// so on success Lua receives _G_LOGIN_SET_RESULT from both the request callback and here.
		preloginListener = new Plugin.LoginListener() {

			@Override
			public void afterLogin(String loginResult) {

				PluginSkin.this.loginResult = loginResult;
				CallLuaUtil.luaCallByName(GameActivity.instance,
						"_G_LOGIN_SET_RESULT", loginResult);
				listener.afterLogin(loginResult);
			}
		};
		// Unlike login(String, int), this call is not posted to the UI thread.
		getUserInfoAndLogin();
	}

	/**
	 * Reads the identity that the SDK login flow stores in Bridge, so it yields a meaningful
	 * request only after that flow has succeeded.
	 */
	private void getUserInfoAndLogin() {
		final String openId = Bridge.getOpenId();
		final String channel = Bridge.getSubChannel();
		final String apkFrom = Bridge.getApkFrom();
		final String deviceId = Bridge.getHashDeviceId();

		Util.logI(TAG, "bridge.getInfo =openid:" + openId + "||channel:"
				+ channel + "||apkFrom:" + apkFrom + "||deviceId" + deviceId);
		String tokenService = App.getMetaStr("TOKEN_SERVICE");

		System.out.println("TAG" + "bridge.getInfo =openid:" + openId
				+ "||channel:" + channel + "||apkFrom:" + apkFrom
				+ "||deviceId" + deviceId);

		// A valid ForTest URL replaces the TOKEN_SERVICE base; sign is the MD5 of openId plus a
		// fixed suffix; the values are inserted without URL encoding.
		String url = String.format("%s?openId=%s&sign=%s&channel=%s"
				+ "&apkFrom=%s&deviceId=%s&udid=%s",
				ForTest.forTest.urlIsValid() ? ForTest.forTest.getURL()
						: tokenService, openId, Util.getMD5(openId
						+ "PLACEHOLDER_SIGN_SALT"), channel, apkFrom, deviceId,
				Bridge.getIMEI());
		Util.logI("lf", url);
		httpSyncGet(url, new OnHttpComplete() {

			@Override
			public void onComplete(String data) {
				JSONObject jObj = toJson(data);

				// Only feedback 1000 counts as success; any other reply, or a body that is not
				// JSON, leaves loginResult unchanged.
				if (jObj != null && jObj.optInt("feedback") == 1000) {

					Util.logI(TAG, data);
					loginResult = data;
					
					try {
						Thread.sleep(1000L);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					CallLuaUtil.luaCallByName(GameActivity.instance,
							"_G_LOGIN_SET_RESULT", loginResult);

				}
				// Called whatever the reply, so waiters always hear back, possibly with the
				// previous or empty result.
				loginCallback();
			}
		});
	}

	/**
	 * Answers both kinds of waiter and clears each after use, so a later reply cannot fire the
	 * same one twice.
	 */
	private void loginCallback() {
		if (preloginListener != null) {
			preloginListener.afterLogin(loginResult);
			preloginListener = null;
		}

		if (loginCallback != 0) {
			luaCallback(loginCallback, loginResult);
			loginCallback = 0;
		}
	}

	@Override
	public void init(Plugin.PluginInitComplete listener, final Activity activity) {
		applicationCtx = activity.getApplicationContext();
		mainActivity = activity;
		initListener = listener;
		// If an earlier run already passed the server check, SDK init is skipped; otherwise the
		// notifiers are registered before Sdk.init so its result reaches them.
		if (!hasSDKloginSuccess) {

			GameActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					quickSDKInitSetting();
					Sdk.getInstance().init(GameActivity.instance,
							quick_productCode, quick_productKey);
				}
			});
		} else {
			Util.logI("lf", "sdk has login success listmp init true!");
			initListener.initComplete(true);
		}

	}

	@Override
	public void login(Activity context, String msg, Plugin.LoginListener listener) {
		preloginListener = listener;
		// Callback id 0 means only the Java listener is answered.
		login(msg, 0);
	}

	@Override
	public void login(String msg, final int callback) {
		// Overwrites any pending id, so only the latest login request receives the Lua callback.
		loginCallback = callback;
		cocosCtx.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				getUserInfoAndLogin();

			}
		});
	}

	@Override
	public void switchAccount(final String msg, final int callback) {

		Util.logI("Tiny", "SDK switch account start");
		cocosCtx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only logs out; the logout notifier then sends Lua back to the login panel and
				// opens SDK login again.
				User.getInstance().logout(GameActivity.instance);
			}
		});
	}

	@Override
	public void purchase(final String jsonMsg, final int callback) {
		Util.logI("lf", "purchase info == " + jsonMsg);
		// Kept so the pay notifier and payCallback can add errorno and echo the order back to Lua
		// under purchaseCallback.
		purchaseInfo = toJson(jsonMsg);
		purchaseCallback = callback;
		cocosCtx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pay(jsonMsg);
			}
		});
	}

	@Override
	public void payCallback(int result) {
		try {
			// -2 becomes errorno -2 and any other value becomes 0; the Lua callback sits in
			// finally so it still fires if put throws.
			if (result == -2) {
				purchaseInfo.put("errorno", -2);
			} else {
				purchaseInfo.put("errorno", 0);
			}
		} catch (JSONException e) {
		} finally {
			luaCallback(purchaseCallback, purchaseInfo.toString());
		}
	}

	@Override
	public void onLoginSuccessed(String msg) {

	}

	public void enterGame(final boolean create) {
	}

	/**
	 * Product code and key passed to every Sdk.init call.
	 */
	private final String quick_productCode = "PLACEHOLDER_PRODUCT_CODE";
	private final String quick_productKey = "PLACEHOLDER_PRODUCT_KEY";
	/**
	 * Login-check endpoint that the SDK login notifier calls with uid and token.
	 */
	private final String qk_url = "http://server01.example/rq-sanguo-hengsao/skCheckLogin";
	private final String qk_channel = "hsk";

	@Override
	public void addEvent(String paramString1, String paramString2) {
	}

	@Override
	public void reportloginGameRole(String json) {
		submitExtendData(json);
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void restart() {
	}

	@Override
	public void realNameRegister(String paramString) {

	}

	@Override
	public void setup(String paramString) {
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void newIntent(Intent data) {

	}

	/**
	 * reportType 0 sends zone, role id and creation time with true; types 1 and 2 also fill the
	 * names, gold, VIP, level, guild and power and send with false; any other type sends nothing;
	 * a missing key ends the report before any SDK call.
	 */
	private void submitExtendData(String roleInfoJsonString) {
		try {
			JSONObject roleInfoJson = new JSONObject(roleInfoJsonString);

			int dataType = Integer.parseInt(roleInfoJson
					.getString("reportType"));

			GameRoleInfo gameRoleInfo = new GameRoleInfo();
			gameRoleInfo.setServerID(roleInfoJson.getString("zoneId"));// 服务器ID

			gameRoleInfo.setGameRoleID(roleInfoJson.getString("roleId"));// 游戏角色ID

			gameRoleInfo.setRoleCreateTime(roleInfoJson.getString("roleCTime"));// 角色创建时间

			// Blank defaults, so a type-0 report carries empty strings in these fields.
			gameRoleInfo.setServerName("");// 服务器名称
			gameRoleInfo.setGameRoleName("");// 游戏角色名
			gameRoleInfo.setGameBalance("");// 角色拥有游戏虚拟币数量
			gameRoleInfo.setVipLevel("");// vip等级
			gameRoleInfo.setGameUserLevel("");// 游戏角色等级
			gameRoleInfo.setPartyName("");// 帮派(部落)名称
			gameRoleInfo.setPartyId("");// 帮派(部落)Id
			gameRoleInfo.setGameRolePower("");// 角色战力
			gameRoleInfo.setGameRoleGender("");// 角色性别
			gameRoleInfo.setPartyRoleId("");// 玩家在帮派(部落)的Id
			gameRoleInfo.setPartyRoleName("");// 玩家当前所在帮派(部落)中用户角色的名称
			gameRoleInfo.setProfessionId("");// 职业ID
			gameRoleInfo.setProfession("");// 职业名称
			gameRoleInfo.setFriendlist("");// 好友关系列表

			if (0 == dataType) {
				User.getInstance().setGameRoleInfo(GameActivity.instance,
						gameRoleInfo, true);

			} else if (1 == dataType || 2 == dataType) {
				gameRoleInfo.setServerName(roleInfoJson.getString("zoneName"));// 服务器名称
				gameRoleInfo.setGameRoleName(roleInfoJson.getString("roleName"));// 游戏角色名称
				gameRoleInfo.setGameBalance(roleInfoJson.getString("roleGold"));// 角色拥有游戏虚拟币数量
				gameRoleInfo.setVipLevel(roleInfoJson.getString("vipLv"));// vip等级
				gameRoleInfo
						.setGameUserLevel(roleInfoJson.getString("roleLevel"));// 游戏角色等级
				gameRoleInfo.setPartyName(roleInfoJson.getString("guildName"));// 帮派(部落)名称
				gameRoleInfo.setPartyId(roleInfoJson.getString("guildId"));// 帮派(部落)Id
				gameRoleInfo.setGameRolePower(roleInfoJson
						.getString("fightingCapacity"));// 角色战力

				User.getInstance().setGameRoleInfo(GameActivity.instance,
						gameRoleInfo, false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void destroy() {
	}

	/**
	 * Reads assets/channel.json into one string and returns the value stored under channelNum; a
	 * read error leaves the text empty, so parsing fails and "" is returned, as it is for a
	 * missing key.
	 */
	@SuppressLint("NewApi")
	private String getChannel(String channelNum) {

		StringBuilder sb = new StringBuilder();
		try {
			Context con = GameActivity.instance.getApplicationContext();
			InputStream in = con.getAssets().open("channel.json");
			InputStreamReader inputStreamReader = new InputStreamReader(in,
					"UTF-8");
			BufferedReader bufferReader = new BufferedReader(inputStreamReader);
			String line;

			while ((line = bufferReader.readLine()) != null) {

				sb.append(line);
			}

			bufferReader.close();
			inputStreamReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String channel = "";
		try {
			JSONObject channels = new JSONObject(sb.toString());
			channel = (String) channels.get(channelNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Util.logI("lf", "channel = " + channel);

		return channel;
	}

	@Override
	public void logout(final int callback) {
		exitCallback = callback;

		// Read before posting; if the SDK shows its own exit dialog, Sdk.exit leads to the exit
		// notifier, otherwise Lua gets "ExitPanel" so the game shows its own panel.
		final boolean isShowDia = Platform.getInstance().isShowExitDialog();

		cocosCtx.runOnUiThread(new Runnable() {
			public void run() {
				if (isShowDia) {
					Sdk.getInstance().exit(GameActivity.instance);
				} else {
					luaCallback(callback, "ExitPanel");
				}
			}
		});

	}

	/**
	 * Registers the notifiers in one chain; this must run before Sdk.init, and the init-failure
	 * path calls it again before retrying.
	 */
	public void quickSDKInitSetting() {
		Util.logI("lf", "do quickSDKInitSetting!");

		Platform.getInstance().setInitNotifier(new InitNotifier() {

			public void onSuccess() {
				Util.logI("lf", "SDK init success  invoke login!");
				hasInitSuccess = true;
				GameActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						hasOpenLogin = true;
						User.getInstance().login(GameActivity.instance);
					}
				});
			}

			public void onFailed(String errorcode, String errorMsg) {
				Util.logI("lf", "SDK initFailure");
				GameActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						Util.logI("lf",
								"SDK initFailure and init again!!!!!!!!!");
						// Retries at once, with no limit or delay, for as long as init keeps
						// failing.
						quickSDKInitSetting();
						Sdk.getInstance().init(GameActivity.instance,
								quick_productCode, quick_productKey);
					}
				});
			}
		}).setLoginNotifier(new LoginNotifier() {

			public void onSuccess(UserInfo userInfo) {
				// A null user is ignored, so init stays incomplete.
				if (userInfo == null) {
					return;
				} else {
					final String uid = userInfo.getUID();
					final String token = userInfo.getToken();

					final int channelType = Extend.getInstance()
							.getChannelType();

					Util.logI("lf",
							"user login success: the channel_type  is:"
									+ channelType);

					// The SDK channel type is mapped through channel.json to a sub-channel name.
					final String subChannel = getChannel(String
							.valueOf(channelType));

					Util.logI("lf", "user login success: the channel  is:"
							+ subChannel);

					// BI reporting is set up and an install event is sent on each SDK login
					// success, before the server check.
					BIReport.initBIReport(App.getMetaStr("BI_REPORT_URL"),
							Bridge.getHashDeviceId(), subChannel);
					BIReport.install();

					Util.logI("lf",
							"user login success： the channel is：" + subChannel);
					// Only the token is URL-encoded; uid and the integer channel type are inserted
					// as they are.
					String url = String.format(qk_url + "?openId=%s&token=%s&"
							+ "channel_code=%s", uid, URLEncoder.encode(token),
							Extend.getInstance().getChannelType());

					Util.logI("lf", "send post request to server:" + qk_url);

					httpSyncGet(url, new OnHttpComplete() {
						@Override
						public void onComplete(String data) {

							JSONObject jObj = toJson(data);
							// On failure nothing is stored and initListener is not called, so init
							// never completes for this login.
							if (jObj == null || jObj.optInt("feedback") != 1000) {
								return;
							}
							// Stored as channelType@uid; for example, type 3 and uid "abc" give
							// "3@abc".
							Bridge.setOpenId(channelType + "@" + uid);
							// apkFrom and the sub-channel both receive the same channel.json
							// lookup.
							Bridge.setApkFrom(getChannel(String
									.valueOf(channelType)));
							Bridge.setAccessToken(token);
							Bridge.setSubChannel(subChannel);
							Util.logI("lf", "================channel========="
									+ Bridge.getSubChannel());
							// Later init calls report success at once instead of starting SDK init
							// again.
							hasSDKloginSuccess = true;
							Bridge.setSdkInit(true);

							if (initListener != null) {
								initListener.initComplete(true);
							}
						}
					});
				}
			}

			public void onFailed(String errorCode, String msg) {
				Util.logI("lf", "login Failure and invoke login again!");
				// A failed login is retried at once and without limit.
				User.getInstance().login(GameActivity.instance);
			}

			public void onCancel() {

			}
		})

		.setLogoutNotifier(new LogoutNotifier() {

			// Sends Lua back to the login panel and reopens SDK login, whose success passes
			// through the same server check.
			public void onSuccess() {
				GameActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						CallLuaUtil.luaCallByName(GameActivity.instance,
								"_G_LOGOUTTO_LOGINPANEL", "");
						User.getInstance().login(GameActivity.instance);
					}
				});
			}

			public void onFailed(String errorcode, String errorMsg) {
			}
		}).setSwitchAccountNotifier(new SwitchAccountNotifier() {

			// Updates the Bridge identity directly, without the qk_url check, then runs the
			// token-service login again; apkFrom is left unchanged.
			public void onSuccess(UserInfo userInfo) {
				Util.logI("TAG", String.valueOf(userInfo));
				final int channelType = Extend.getInstance().getChannelType();
				if (userInfo == null) {
					return;
				} else {
					CallLuaUtil.luaCallByName(GameActivity.instance,
							"_G_LOGOUTTO_LOGINPANEL", "");
					Bridge.setOpenId(channelType + "@" + userInfo.getUID());
					Bridge.setSubChannel(getChannel(String
							.valueOf(channelType)));
					Bridge.setAccessToken(userInfo.getToken());
					getUserInfoAndSwitchLogin();

				}
			}

			public void onFailed(String errorCode, String msg) {
				Util.logI("TAG", "fail");
			}

			public void onCancel() {
				Util.logI("TAG", "cancel");
			}

		}).setPayNotifier(new PayNotifier() {

			// 支付成功
			public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {

				try {
					// Success echoes the stored order with errorno 0.
					purchaseInfo.put("errorno", 0);
					luaCallback(purchaseCallback, purchaseInfo.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// 支付取消
			public void onCancel(String cpOrderId) {
				Util.logI("jxk", "pay cancel");
				// Cancel and failure both reach Lua as errorno -2 through payCallback.
				payCallback(-2);
			}

			// 支付错误、失败
			public void onFailed(String cpOrderId, String message, String trace) {
				Util.logI("jxk", "pay failed");
				payCallback(-2);
			}
		}).setExitNotifier(new ExitNotifier() {

			@Override
			public void onFailed(String errorCode, String errorMsg) {
			}

			@Override
			public void onSuccess() {
				// Finishes the activity and then ends the process.
				GameActivity.instance.finish();
				System.exit(0);

			}
		});
	}

	/**
	 * Maps the order JSON onto role and order objects; a missing key or a non-integer amount or
	 * rmb is only printed, so no payment opens and Lua gets no callback.
	 */
	private void pay(String buyinfo) {
		Util.logI("order", buyinfo);
		GameRoleInfo roleinfo = new GameRoleInfo();
		try {
			JSONObject obj = new JSONObject(buyinfo);
			roleinfo.setServerID(obj.getString("zoneid"));
			roleinfo.setServerName(obj.getString("serverName"));
			roleinfo.setGameRoleName(obj.getString("userName"));
			roleinfo.setGameRoleID(obj.getString("app_user_id"));
			roleinfo.setGameUserLevel(obj.getString("userLv"));
			roleinfo.setVipLevel(obj.getString("vipLv"));
			roleinfo.setGameBalance(obj.getString("vipLv"));
			roleinfo.setPartyName("无");
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setCpOrderID(obj.getString("orderid"));
			// product_name arrives URL-encoded and is decoded before display.
			orderInfo.setGoodsName(URLDecoder.decode(obj
					.getString("product_name")));

			orderInfo.setCount(Integer.parseInt(obj.getString("amount")));
			orderInfo.setAmount(Integer.parseInt(obj.getString("rmb")));
			orderInfo.setGoodsID(obj.getString("product_id"));

			orderInfo.setExtrasParams("wu");
			Payment.getInstance().pay(GameActivity.instance, orderInfo,
					roleinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Like getUserInfoAndLogin, but also sends the encoded access token, app id and channel id.
	 */
	private void getUserInfoAndSwitchLogin() {
		final String openId = Bridge.getOpenId();
		final String channel = Bridge.getSubChannel();
		final String apkFrom = Bridge.getApkFrom();
		final String deviceId = Bridge.getHashDeviceId();
		final String appid = Bridge.getAppId();
		final String channelId = Bridge.getChannelId();
		final String accessToken = URLEncoder.encode(Bridge.getAccessToken());
		String tokenService = App.getMetaStr("TOKEN_SERVICE");

		String url = String.format("%s?openId=%s&sign=%s&channel=%s"
				+ "&apkFrom=%s&deviceId=%s&udid=%s&accessToken=%s&appId=%s&channelId=%s",
				ForTest.forTest.urlIsValid() ? ForTest.forTest.getURL()
						: tokenService, openId, Util.getMD5(openId
						+ "PLACEHOLDER_SIGN_SALT"), channel, apkFrom, deviceId,
				Bridge.getIMEI(), accessToken, appid, channelId);

		// The token value is removed from the logged URL.
		Util.logI("lf", url.replace("accessToken=" + accessToken, "accessToken="));
		httpSyncGet(url, new OnHttpComplete() {
			@Override
			public void onComplete(String data) {
				JSONObject jObj = toJson(data);
				if (jObj != null && jObj.optInt("feedback") == 1000) {
					Util.logI(TAG, data);
					loginResult = data;
					CallLuaUtil.luaCallByName(GameActivity.instance,
							"_G_LOGIN_SET_RESULT", loginResult);
				}
				// Lua always receives _G_LOGIN_CALLBACK, carrying the previous result when the
				// check fails.
				CallLuaUtil.luaCallByName(GameActivity.instance,
						"_G_LOGIN_CALLBACK", loginResult);
			}
		});
	}

	@Override
	public void genCheckPayParam(String cporderid, int channelid) {

	}
}
