/*
 * Static entry point for a game's account, payment, float-window and reporting features. Most
 * account calls first check mIService, the remote game service bound through conn: when it is set
 * they forward over IPC, otherwise they call NativeSdkApi in this process. init stores the
 * activity, setting and init callback in static fields that login, loginLocal and conn read later,
 * so initApplication must run first, then init, then login. When the service connects, conn builds
 * a DomainConfig from the stored setting, initialises the remote service and then logs in through
 * ProxyActivity, whose result reaches the game's loginCallback via serviceLoginCallback.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.baidu.android.common.util.DeviceId;
import com.baidu.gamesdk.flow.GameSdkManager;
import com.baidu.gamesdk.flow.NativeSdkApi;
import com.baidu.gamesdk.flow.ProxyActivity;
import com.baidu.gamesdk.flow.SessionManager;
import com.baidu.platform.resource.ActivityUtils;
import com.baidu.platform.resource.ThreadUtil;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.PayResult;
import com.baidu.platformsdk.account.AuthCallback;
import com.baidu.platformsdk.exit.GameExitHelper;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.model.DomainConfig;
import com.baidu.platformsdk.model.GameInfo;
import com.baidu.platformsdk.remote.IGameService;
import com.baidu.platformsdk.remote.IGameServiceCallback;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.utils.ContextHolder;
import com.baidu.platformsdk.utils.update.UpdateCallback;
import com.baidu.platformsdk.widget.AppForceCloseDialog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK初始化后，开发者可以用该类实现sdk 对外功能方法
 */
public final class BDGameSDK {
	/**
	 * Set by init; login, loginLocal, forceCloseDialog, the remote authentication result and conn
	 * all read it, so they depend on init having run.
	 */
	private static Activity activity;
	public static boolean horizontalLogin = true;
	private static BDGameSDKSetting setting;
	/**
	 * Set only by initApplication; init, and the native branch of conn, throw a RuntimeException
	 * while it is false.
	 */
	private static boolean applicationInitialized;

	/**
	 * Last callback given to login or loginLocal; serviceLoginCallback forwards the remote login
	 * result to it, so one of those must run before the remote login completes.
	 */
	private static IResponse<Void> loginCallback;
	/**
	 * Kept so conn can pass the same callback to GameSdkManager.initSdk when it falls back to
	 * native init.
	 */
	private static IResponse<Void> initCallback;

	/**
	 * Set true in onServiceConnected; onServiceDisconnected clears only mIService and leaves this
	 * flag as it is.
	 */
	public static boolean isConnected = false;

	/**
	 * Becomes true only once the remote login result arrives in serviceLoginCallback, not when the
	 * binder connects.
	 */
	public static boolean isServiceConnected = false;

	private BDGameSDK() {

	}

	/**
	 * Same pattern as the other account calls: use the remote service when bound, otherwise
	 * NativeSdkApi; a RemoteException is printed and swallowed, and the native path is not tried
	 * as a fallback.
	 */
	public static void bindPhoneNum(Context actvity) {
		if (mIService != null) {
			Log.i("GameService", "start bindPhoneNum");
			try {
				mIService.bindPhoneNum();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.i("GameService", "bindPhoneNum  native");
			NativeSdkApi.bindPhoneNum(actvity);
		}
	}

	/**
	 * Always goes through NativeSdkApi, even when the remote service is bound, and passes
	 * changeAccountListener, which stays null until setSuspendWindowChangeAccountListener runs.
	 */
	public static void changeAccount() {
		NativeSdkApi.changeAccount(SessionManager.getInstance().getContext(), 1,
				changeAccountListener);
	}

	public static void changeBindPhoneNum(Context actvity) {
		if (mIService != null) {
			Log.i("GameService", "start changeBindPhoneNum");
			try {
				mIService.changeBindPhoneNum();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.i("GameService", "changeBindPhoneNum  native");
			NativeSdkApi.changeBindPhoneNum(actvity);
		}
	}

	public static void closeFloatView(Activity activity) {
		GameSdkManager.releasePlatform();
	}

	/**
	 * SDK销毁方法，该方法在游戏退出时调用<br>
	 * 请在游戏的activity onDestroy方法中调用该方法<br>
	 * 
	 */
	public static void destroy() {
		// All three steps take the SessionManager context, so init, which stores it, must have
		// run; session watching is stopped last, after the manager and native layer are shut down.
		GameSdkManager.shutdown(SessionManager.getInstance().getContext());
		NativeSdkApi.destroy(SessionManager.getInstance().getContext());
		SessionManager.getInstance().stopWatching();
	}

	public static void enterRechargeHistory(Context context) {
		if (mIService != null) {
			Log.i("GameService", "start enterRechargeHistory");
			try {
				mIService.enterRechargeHistory();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.i("GameService", "enterRechargeHistory  native");
			NativeSdkApi.enterRechargeHistory(context);
		}
	}

	/**
	 * The dialog is shown only when init has stored an activity, but it is built on the activity
	 * passed in; any exception while building or showing it is printed and swallowed.
	 */
	public static void forceCloseDialog(final Activity activity) {
		try {
			if (BDGameSDK.activity != null) {
				AppForceCloseDialog mDialog = new AppForceCloseDialog(activity);
				mDialog.setButtonA(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Releases the SDK before finishing the activity and ending the process,
						// so its shutdown runs while the process is still alive.
						BDGameSDK.destroy();
						activity.finish();
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);
					}
				});
				mDialog.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private static String getSdkVersion() {
		return NativeSdkApi.getVersion();
	}

	public static void gameExit(final Activity activity,
			final OnGameExitListener listener) {
		// exitGame always runs on the main thread: directly when already there, otherwise posted
		// through ThreadUtil.
		if (ThreadUtil.isMainThread()) {
			GameExitHelper.exitGame(activity, listener);
		} else {
			ThreadUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					GameExitHelper.exitGame(activity, listener);
				}
			});
		}
	}

	public static void getAnnouncementInfo(Context context) {
		Log.i("GameService", "getAnnouncementInfo  native");
		GameSdkManager.onAppStart(context);
	}

	public static String getChannel(Context context) {
		Log.i("GameService", "getChannel  native");
		return NativeSdkApi.getChannel(context);
	}

	public static String getLoginAccessToken() {
		if (mIService != null) {
			Log.i("GameService", "start client getLoginAccessToken");
			try {
				// On RemoteException this returns the fixed text "AccessToken error" instead of a
				// token, so a caller must compare against that text to notice the failure.
				return mIService.getLoginAccessToken();
			} catch (RemoteException e) {
				e.printStackTrace();
				return "AccessToken error";
			}
		} else {
			return NativeSdkApi.getLoginAccessToken(SessionManager.getInstance().getContext());
		}
	}

	public static String getLoginUid() {
		if (mIService != null) {
			Log.i("GameService", "start client getLoginUid");
			try {
				// As with the access token, a RemoteException yields the fixed text "loginUid
				// error".
				return mIService.getLoginUid();
			} catch (RemoteException e) {
				e.printStackTrace();
				return "loginUid error";
			}
		} else {
			return NativeSdkApi.getLoginUid(SessionManager.getInstance().getContext());
		}
	}

	/**
	 * 
	 * @param context
	 *            Context
	 * @return BDPlatformUser
	 */
	public static BDPlatformUser getLoginUser(Context context) {
		// A null GameInfo gives null; a RemoteException instead returns the partly filled user,
		// holding only the fields copied before the failure.
		if (mIService != null) {
			BDPlatformUser user = new BDPlatformUser();
			try {
				GameInfo info = mIService.getLoginUser();
				if (info == null)
					return null;
				user.setBaiduAccountName(info.getBaiduAccountName());
				user.setBaiduBDUSS(info.getBaiduBDUSS());
				user.setBaiduOAuthAccessToken(info.getBaiduOAuthAccessToken());
				user.setBaiduOAuthUid(info.getBaiduOAuthUid());
				user.setDisplayName(info.getDisplayName());
				user.setGuest(info.isGuest());
				user.setThirdPartyUser(info.isThirdPartyUser());
				user.setUid(info.getUid());
				BDPlatformUser.UserType userType = BDPlatformUser.UserType.Unknown;
				// Codes 0 to 3 map to the four UserType constants in declaration order, for
				// example 1 gives Baidu; any other code keeps the Unknown default.
				switch (info.getUserType()) {
				case 0:
					userType = BDPlatformUser.UserType.Unknown;
					break;
				case 1:
					userType = BDPlatformUser.UserType.Baidu;
					break;
				case 2:
					userType = BDPlatformUser.UserType.Duoku;
					break;
				case 3:
					userType = BDPlatformUser.UserType._91;
					break;
				}
				user.setUserType(userType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return user;
		} else {
			return NativeSdkApi.getLoginUser(context);
		}
	}

	public static String getMobAdPlaceId(AdPlaceIdType type) {
		return NativeSdkApi.getMobAdPlaceId(type);
	}

	public static BDGameSDKSetting getSetting() {
		return setting;
	}

	public static boolean hasBindPhoneNum(Context context) {
		if (mIService != null) {
			Log.i("GameService", "start hasBindPhoneNum");
			try {
				// When the remote call throws, control falls through to the final return, so the
				// answer is false.
				return mIService.hasBindPhoneNum();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.i("GameService", "hasBindPhoneNum  native");

			return NativeSdkApi.hasBindPhoneNum(context);
		}
		return false;
	}

	public static void init(final Activity activity,
			BDGameSDKSetting setting, IResponse<Void> callback) {
		Log.i("BaiduPlatformSDK", "init start");

		AuthCallback.setupGlobalCallback(activity.getApplicationContext());
		Log.i(BDGameSDK.class.getSimpleName(), "Version: " + getSdkVersion());
		// The statics are assigned before the initApplication check, so a call that throws still
		// leaves activity, setting and callback stored.
		BDGameSDK.activity = activity;
		BDGameSDK.setting = setting;
		BDGameSDK.initCallback = callback;
		if (!applicationInitialized) {
			throw new RuntimeException(
					"please call initApplication method in you Application first");
		}

		// The app key becomes the session id; the context is set only when no earlier call stored
		// one, so the first activity wins.
		SessionManager.getInstance().setSessionId(setting.getAppKey());
		if (SessionManager.getInstance().getContext() == null) {
			SessionManager.getInstance().setContext(activity);
		}

		GameSdkManager.initSdk(activity, setting, callback);
		ContextHolder.getInstance().init(activity.getApplicationContext());
		JSONObject ex = new JSONObject();

		// A JSONException is ignored, so the tag is still reported with whichever fields were
		// added before it.
		try {
			ex.put("CUID", DeviceId.getCUID(activity));
			ex.put("AppId", setting.getAppID());
		} catch (JSONException e) {
		}
		TagManager.reportLater(activity,
				Tag.obtain(1).setExtendJson(ex));
		// The "InitBefore" preference limits tag 73 and the gameInit action to the first init on
		// this install; later inits report only tag 1.
		boolean isInitBefore = PreferenceStore.getInstance(activity)
				.getBoolean("InitBefore");
		if (!isInitBefore) {
			TagManager.reportLater(activity, Tag.obtain(73));
			ActionReporter.getInstance(activity).report(
					new ActionData().applyEvent(EventTypes.gameInit));
			PreferenceStore.getInstance(activity).putBoolean("InitBefore",
					true);
		}
	}

	/**
	 * SDK的Application的onCreate事件<br>
	 * 此方法需要在Application的onCreate中调用
	 * 
	 * @param application
	 */
	public static void initApplication(Application application) {
		// Must run in Application.onCreate; it is the only place that sets applicationInitialized,
		// which init checks.
		SessionManager.initialize(application);
		applicationInitialized = true;
	}

	public static void isInstallGameHelp(Context context,
			final IResponse<Void> callback) {
	}

	public static boolean isLogined() {
		if (mIService != null) {
			Log.i("GameService", "start client isLogined");
			try {
				// A RemoteException is reported as not logged in.
				return mIService.isLogined();
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return NativeSdkApi.isLogined(SessionManager.getInstance().getContext());
		}
	}

	/**
	 * 判断是否支持MobAd。
	 */
	public static boolean isSupportMobAd() {
		return NativeSdkApi.isSupportMobAd();
	}

	/**
	 * 登陆方法
	 * 
	 * @param callback
	 */
	public static void login(IResponse<Void> callback) {
		// Uses the activity stored by init; the global auth callback is set up on that activity
		// here, whereas init sets it up on the application context.
		AuthCallback.setupGlobalCallback(activity);
		loginCallback = callback;
		NativeSdkApi.login(activity, callback);
	}

	/**
	 * Unlike login, this does not set up the global auth callback before calling the native layer.
	 */
	public static void loginLocal(IResponse<Void> callback) {
		loginCallback = callback;
		NativeSdkApi.loginLocal(activity, callback);
	}

	/**
	 * 登出方法
	 */
	public static void logout() {
		if (mIService != null) {
			Log.i("GameService", "start client logout");
			try {
				// A failed remote logout is printed only; the native logout is not attempted.
				mIService.logout();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			NativeSdkApi.logout(SessionManager.getInstance().getContext());
		}
	}

	public static void modifyPassword(Context actvity) {
		if (mIService != null) {
			Log.i("GameService", "start modifyPassword");
			try {
				mIService.modifyPassword();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.i("GameService", "modifyPassword  native");
			NativeSdkApi.modifyPassword(actvity);
		}
	}

	/**
	 * 本方法为暂停方法
	 * 
	 * @param activity
	 */
	public static void onPause(Activity activity) {
		NativeSdkApi.onPause(activity);
	}

	/**
	 * 本方法为继续方法
	 * 
	 * @param activity
	 */
	public static void onResume(Activity activity) {
		NativeSdkApi.onResume(activity);
	}

	/**
	 * 游戏侧自定义上报SDK
	 * 
	 * @param tagId
	 * @param eventMap
	 */
	public static void onTag(String tagId, Map<String, String> eventMap) {
		if (mIService != null) {
			Log.i("GameService", "start onTag");
			try {
				// Each map entry becomes one object in a JSON array, for example {level=3} becomes
				// [{"key":"level","value":"3"}]; any exception, including one from a null map, is
				// caught and printed, so the tag is then not sent.
				JSONArray jsonArray = new JSONArray();
				for (String key : eventMap.keySet()) {
					JSONObject json = new JSONObject();
					json.put("key", key);
					json.put("value", eventMap.get(key));
					jsonArray.put(json);
				}
				Log.i("GameService", "onTag json:" + jsonArray.toString());
				mIService.onTag(tagId, jsonArray.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.i("GameService", "onTag  native");
			// The native path receives the map unchanged instead of the JSON text.
			NativeSdkApi.onTag(SessionManager.getInstance().getContext(), tagId,
					eventMap);
		}

	}

	public static boolean pay(Activity activity, PayOrderInfo orderInfo,
			String extraInfo, IResponse<PayOrderInfo> callback) {
		return NativeSdkApi.pay(activity, orderInfo, extraInfo, callback);
	}

	public static boolean queryAntiAddiction(Activity activity,
			IResponse<Long> callback) {
		return NativeSdkApi.queryAntiAddiction(activity, callback);
	}

	/**
	 * queryGameUpdateInfo 查询游戏升级信息
	 * 
	 * @param activity
	 *            当前主Activity
	 * @return 表示成功
	 */
	public static boolean queryGameUpdateInfo(Activity activity) {

		Log.d("BDGameSDKLog", "游戏升级检测");
		return AccountManager.getInstance().queryGameUpdate(activity, new UpdateCallback(activity));
	}

	/**
	 * queryGameUpdateInfo 查询游戏升级信息
	 * 
	 * @param context
	 *            当前上下文
	 * @param callback
	 *            回调函数
	 * @return 表示成功
	 */
	public static boolean queryGameUpdateInfo(Context context,
			ICallback<GameUpdateModel> callback) {
		Log.d("BDGameSDKLog", "游戏升级检测");
		return AccountManager.getInstance().queryGameUpdate(context, callback);
	}

	public static boolean queryLoginUserAuthenticateState(final Context ctx,
			final IResponse<Integer> callback) {
		if (mIService != null) {
			Log.i("GameService", "start queryLoginUserAuthenticateState");
			try {
				// The remote result is posted to the UI thread of the activity stored by init, and
				// extra is parsed as an integer, for example "1" gives 1.
				mIService.queryLoginUserAuthenticateState(new IGameServiceCallback.Stub() {
					@Override
					public void onResult(final int errorCode, final String errorMsg,
							final String extra) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onResponse(errorCode, errorMsg,
										Integer.parseInt(extra));
							}
						});

					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Returns true once the request is attempted, even when the remote call threw a
			// RemoteException.
			return true;
		} else {
			Log.i("GameService", "queryLoginUserAuthenticateState  native");
			return NativeSdkApi.queryLoginUserAuthenticateState(ctx, callback);
		}

	}

	public static boolean queryPayOrderStatus(String orderNo,
			IResponse<PayResult> callback) {
		// Always native, using the SessionManager context stored by init.
		return NativeSdkApi.queryPayOrderStatus(SessionManager.getInstance().getContext(),
				orderNo, callback);
	}

	public static void reportUserData(String OrderedData) {
		// The string is handed to GameSdkManager unchanged.
		GameSdkManager.setPlatformParam(OrderedData);
	}

	public static void setAntiAddictionListener(IResponse<Long> callback) {
		NativeSdkApi.setAntiAddictionListener(callback);
		Log.d("BDGameSDKLog", "接入防沉迷逻辑");
	}

	public static void setHorizontalLogin(boolean horizontalLogin) {
		BDGameSDK.horizontalLogin = horizontalLogin;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		Log.i("GameService", "setSessionInvalidListener client  native");
		SessionManager.getInstance().setInvalidCallback(listener);
	}

	/**
	 * Holds the listener from setSuspendWindowChangeAccountListener so changeAccount can pass it
	 * on; null until then.
	 */
	private static IResponse<Void> changeAccountListener = null;

	public static void setSuspendWindowChangeAccountListener(
			Activity activity, IResponse<Void> listener) {
		// The same listener is registered in three places: this field, GameSdkManager and the
		// native layer.
		changeAccountListener = listener;
		GameSdkManager.registerOpCallback(activity, listener);
		NativeSdkApi.setSuspendWindowChangeAccountListener(activity, listener);
	}

	/**
	 * 此方法控制显示浮标
	 * 
	 * @param activity
	 *            调用方activity
	 */
	public static void showFloatView(final android.app.Activity activity) {
		GameSdkManager.startPlatform(activity);
	}

	/**
	 * 此方法控制显示浮标
	 */
	public static void showFloatView(final Activity activity, int isPay,
			String extraData, String adSpaceId) {
		// The callback given here ignores its result, so errors from showing the float view are
		// not passed to the caller.
		ProxyActivity.showFloatView(activity, isPay, extraData, adSpaceId,
				new IResponse<Void>() {

					public void onResponse(int errorCode, String errMsg,
							Void data) {

					}
				});
	}

	public static void showSplash(final Activity activity,
			final IResponse<Void> callback) {
		GameSdkManager.loginWithCallback(activity, callback);
	}

	/**
	 * Set and cleared only by conn; while it is null every dual-path method uses NativeSdkApi.
	 */
	public static IGameService mIService;
	/**
	 * Marks the service login as complete, forwards the result to loginCallback with null data,
	 * then shows the login suspend window using the SessionManager context.
	 */
	private static IResponse<Void> serviceLoginCallback = new IResponse<Void>() {
		@Override
		public void onResponse(int errorCode, String errMsg, Void data) {
			Log.i("Changer", "login 获取悬浮窗数据 ： iResponseGameService");
			isServiceConnected = true;
			loginCallback.onResponse(errorCode, errMsg, null);
			GameSdkManager.showLoginSuspendWindow(SessionManager.getInstance()
					.getContext(), null);
		}
	};

	/**
	 * ServiceConnection whose callbacks switch the dual-path methods between the remote service
	 * and the native layer.
	 */
	public static ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface can yield null, for example for a null binder, which sends the flow into
			// the native init branch below.
			mIService = IGameService.Stub.asInterface(service);
			isConnected = true;
			Log.i("GameService", "GameService init start");
			if (mIService != null) {
				Log.i("GameService", "GameService init start");
				DomainConfig config = new DomainConfig();
				config.setAppId(setting.getAppID());
				config.setAppKey(setting.getAppKey());
				config.setPath(ActivityUtils.getPath());
				config.setHost(ActivityUtils.getHost());
				// A RELEASE domain maps to the online domain and any other value to debug;
				// PORTRAIT gives mode 0 and every other orientation gives mode 1.
				config.setDomain((setting.getDomain() == BDGameSDKSetting.Domain.RELEASE) ? DomainConfig.Domain.DOMAIN_ONLINE
						: DomainConfig.Domain.DOMAIN_DEBUG);
				config .setMode((setting.getOrientation() == BDGameSDKSetting.Orientation.PORTRAIT) ? 0
						: 1);
				try {
					// Whatever errorCode the remote init reports, the callback goes on to log in
					// through ProxyActivity with an empty string argument.
					mIService.init(config, new IGameServiceCallback.Stub() {
						@Override
						public void onResult(int errorCode, String errorMsg,
								String extra) {
							Log.i("GameService", "start client login");

							ProxyActivity.login(activity, "",
									serviceLoginCallback);

						}
					});
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				// Repeats the native part of init, using the setting, activity and initCallback
				// that init stored.
				Log.i("GameService", "init client native");
				if (!applicationInitialized) {
					throw new RuntimeException(
							"please call initApplication method in you Application frist");
				}

				SessionManager.getInstance().setSessionId(setting.getAppKey());
				if (SessionManager.getInstance().getContext() == null) {
					SessionManager.getInstance().setContext(activity);
				}
				GameSdkManager.initSdk(activity, setting, initCallback);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the interface makes later calls use the native layer; isConnected is left
			// true.
			mIService = null;
		}
	};

	
	/**
	 * 广告位ID类型
	 */
	public enum AdPlaceIdType {
		/**
		 * 横幅广告
		 */
		BANNER,
		/**
		 * 插屏广告
		 */
		INTERSTITIAL,
		/**
		 * 视频广告
		 */
		REWARD;
	}
}
