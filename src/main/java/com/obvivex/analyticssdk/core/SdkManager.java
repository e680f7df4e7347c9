/*
 * Holds the analytics SDK's state and reporting steps. init builds the configuration and device
 * info and initialises SdkDatabase, then starts an OAID lookup and a 2-second timer. Whichever of
 * OaidInitCallback or DelayInitTask finds initDone false then runs initSdk. With privacy and
 * app-list consent, initSdk runs the device, daily-active, cached-session and first-launch reports
 * on a TaskRunner worker before setting initialized and calling the InitCallback. Activity resume
 * and pause calls and trackEvent record sessions, activity records and events in SdkDatabase, and
 * reportCachedSessions uploads them, with SessionReportCallback releasing the sessionReporting
 * guard.
 */
package com.obvivex.analyticssdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.obvivex.analyticssdk.AnalyticsEvent;
import com.obvivex.analyticssdk.BaseSdk;
import com.obvivex.analyticssdk.Information;
import com.obvivex.analyticssdk.ObtainDeviceidCallback;
import com.obvivex.analyticssdk.net.AsyncRequest;
import com.obvivex.analyticssdk.net.ConfigKeys;
import com.obvivex.analyticssdk.net.RequestCallback;
import com.obvivex.analyticssdk.net.RequestFactory;
import com.obvivex.analyticssdk.data.ActivityRecord;
import com.obvivex.analyticssdk.data.CustomEvent;
import com.obvivex.analyticssdk.data.DeviceIdStore;
import com.obvivex.analyticssdk.data.DeviceInfo;
import com.obvivex.analyticssdk.data.SdkDatabase;
import com.obvivex.analyticssdk.data.SessionData;
import com.obvivex.analyticssdk.data.SessionInfo;
import com.obvivex.analyticssdk.data.TaskRunner;
import com.obvivex.analyticssdk.util.NetworkUtil;
import com.obvivex.analyticssdk.util.SharedPrefs;
import com.obvivex.analyticssdk.util.SignUtil;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

/** class to manager sdk all activity */
public class SdkManager {
  private static final String TAG = "AnalyticsSdk";
  /**
   * Built by the first getInformation call and returned as is on later calls.
   */
  private Information information;

  /**
   * These three values are written into the SdkConfig that init creates.
   */
  private static final int CONFIG_MODE_A = 2;
  private static final int CONFIG_MODE_B = 5;
  private static final int CONFIG_MODE_C = 9;

  /**
   * Static, so every SdkManager shares it. init replaces it, and getConfig creates it lazily. The
   * report methods read it directly, so they need init to have run first.
   */
  private static SdkConfig config;
  private DeviceInfo deviceInfo;
  private ObtainDeviceidCallback deviceIdCallback;
  /**
   * Opened by onActivityResume and closed by onActivityPause only when the paused activity's class
   * name matches.
   */
  private ActivityRecord currentActivity;
  /**
   * Time of the last pause or session restart. onActivityResume compares it with now to decide
   * whether to start a new session.
   */
  private long lastActiveTime;
  /**
   * Package-private so SessionReportCallback can tell the open session apart from the uploaded
   * ones.
   */
  SessionInfo currentSession;

  /**
   * Read by SessionReportCallback after a successful upload to decide whether to clear and flush
   * stored sessions.
   */
  boolean uploadEnabled;
  /**
   * True while a session upload is in flight. reportCachedSessions sets it, and
   * SessionReportCallback resets it on success or failure.
   */
  boolean sessionReporting;
  /**
   * Set when initSdk completes; after that, init returns at once.
   */
  boolean initialized;
  /**
   * Set by DelayInitTask or OaidInitCallback, whichever runs first, so that the other skips
   * initSdk.
   */
  boolean initDone;

  /**
   * Creates the shared config from the context on first use. With a null context and no config
   * yet, it returns null.
   */
  public static SdkConfig getConfig(Context context) {
    if (config == null && context != null) {
      config = new SdkConfig(context);
    }

    return config;
  }

  /**
   * Needs init to have set deviceInfo and config. The device id from DeviceIdStore is stored on
   * deviceInfo and also passed to any callback registered through requestDeviceId.
   */
  void initSdk(Context context, InitCallback callback) {
    deviceInfo.userAgent = DeviceIdStore.getDeviceId(context);

    if (logging.isDebugEnabled()) {
      Log.e(TAG, "deviceId = " + deviceInfo.userAgent);
    }

    if (deviceIdCallback != null) {
      deviceIdCallback.onReceived(deviceInfo.userAgent);
    }

    // Captured so that code inside the anonymous task bodies calls the report methods on this
    // manager instead of on the task.
    SdkManager manager = this;

    // With both consents, all startup reports run on the worker, and completion waits for
    // onFinish. Otherwise only cached sessions are resent, and init completes at once.
    if (BaseSdk.isUserPrivacyGet() && BaseSdk.isAppListGet()) {
      // Taken before scheduling, so resetEarlier gets the moment initSdk ran rather than the
      // moment the worker starts.
      final long now = System.currentTimeMillis();

      TaskRunner.getInstance(context)
          .execute(new TaskRunner.AsyncTask<String>() {
            @Override
            public String doAsync() {
              manager.reportDeviceInfo(context);

              manager.reportDailyActive(context);

              SessionData.resetEarlier(context, now);

              manager.resendCachedSession(context);

              manager.reportFirstLaunch(context);

              return null;
            }

            @Override
            public void onFinish(String result) {
              if (logging.isDebugEnabled())
                Log.i(TAG, "--------------------------sdk entry init success");

              initialized = true;
              callback.onInitFinished();
            }
          });
    } else {
      // Without consent, cached sessions are resent once, on the database worker.
      SdkDatabase.runAsync(new TaskRunner.Task() {
        @Override
        public void run() {
          manager.resendCachedSession(context);
        }
      });

      if (logging.isDebugEnabled())
        Log.i(TAG, "--------------------------sdk entry init success");

      // On this path, initialized is set and the callback fires before the queued resend has
      // necessarily run.
      initialized = true;
      callback.onInitFinished();
    }
  }

  /**
   * The signature input is appid, secret and expiry joined by hyphens, signed with SignUtil. The
   * expiry is in seconds, 7200 after now; for example, 1,000,000 s gives 1,007,200.
   */
  public static void reportToken(Context context, String appkey) {
    String appid = appkey;
    long expires = (System.currentTimeMillis()/1000)+7200;
    String appsecret = "YOUR_APP_SECRET";
    String sign = appid + "-"+ appsecret+"-"+expires;
    sign = SignUtil.sign(sign);
    AsyncRequest request = (AsyncRequest) RequestFactory.create(context, 4);

    request.setParams(appid,String.valueOf(expires),sign);
    request.execute();
  }

  /**
   * Sends app id, key, channel, device id, device type, model and app version as a type-0 request.
   */
  private void reportDeviceInfo(Context context) {
    AsyncRequest request =
        (AsyncRequest) RequestFactory.create(context, 0);

    request.setParams(config.getAppId(), config.getAppKey(),
        config.getChannel(), deviceInfo.userAgent,
        "null", "",
        config.getDeviceType(), Build.MODEL, config.getAppVersionName());
    request.execute();
  }

  /**
   * The day number counts whole UTC days since the epoch; for example, 172,800,000 ms gives 2. Any
   * change from the stored day resets daily session data, including the first run, when nothing is
   * stored. Today is then saved, and any parse or storage exception is printed and ignored.
   */
  private void reportDailyActive(Context context) {
    try {
      long time = System.currentTimeMillis() / 86400000L;
      String activeTime = SharedPrefs.get(context, "activeAppsTime");
      long saveTime = 0;

      if (!TextUtils.isEmpty(activeTime)) {
        saveTime = Long.parseLong(activeTime);
      }

      if (saveTime != time) {
        SessionData.resetDaily(context);
        Log.i(TAG, "the interval more than one day for launch");
      }

      SharedPrefs.put(context, "activeAppsTime", String.valueOf(time));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The firstLaunch preference is written only on a successful response, so after a failure the
   * device detail is sent again on the next initSdk.
   */
  private void reportFirstLaunch(final Context context) {
    String luanched = SharedPrefs.get(context, "firstLaunch");

    if (luanched != null) {
      Log.i(TAG, "device detail has been reported");
      return;
    }

    final AsyncRequest request =
        (AsyncRequest) RequestFactory.create(context, 1);
    final SessionData sessionData = new SessionData(config, deviceInfo);
    // Attaches the device serializer as field 1, as the cached-session uploads also do.
    sessionData.setField(1, deviceInfo.createSerializer());

    final RequestCallback callback = new RequestCallback(request) {
      @Override
      public void onSuccess(Object result) {
        // remember that the device detail has been reported
        SharedPrefs.put(context, "firstLaunch", "true");
      }

      @Override
      public void onFailure(int code, String message) {
        Log.w(TAG, "report device detail failed");
      }

    };

    request.setPayload(sessionData);
    request.addObserver(callback);
    request.execute();
  }

  /**
   * Uploads the last stored session in a type-1 request. Stored sessions are cleared and flushed
   * on the database worker only after a success. A null load sends nothing.
   */
  final void resendCachedSession(final Context context) {
    SessionData sessions = SdkDatabase.loadLastSession(config, deviceInfo);

    if (sessions == null) {
      Log.w(TAG, "exception in db is empty");
      return;
    }

    sessions.setField(1, deviceInfo.createSerializer());

    final AsyncRequest request =
        (AsyncRequest) RequestFactory.create(context, 1);
    final RequestCallback callback = new RequestCallback(request) {
      @Override
      public void onFailure(int code, String message) {
        Log.w(TAG, "report cache exception failed");
      }

      @Override
      public void onSuccess(Object result) {
        Log.w(TAG, "report cache exception success");

        SdkDatabase.runAsync(new TaskRunner.Task() {
          @Override
          public void run() {
            SdkDatabase.clearSessions();
            SdkDatabase.flushSessions();
          }
        });
      }
    };

    request.setPayload(sessions);
    request.addObserver(callback);
    request.execute();
  }

  /**
   * New session with a random UUID. networkState is 1 if the network is available at creation and
   * -1 otherwise; flag and duration start at zero.
   */
  private SessionInfo createSessionInfo(Context context) {
    SessionInfo session = new SessionInfo();

    session.startTime = System.currentTimeMillis();
    session.sessionId = UUID.randomUUID().toString();
    session.networkState = NetworkUtil.isNetworkAvailable(context) ? 1 : -1;
    session.flag = 0;
    session.duration = 0;

    return session;
  }

  public DeviceInfo getDeviceInfo() {
    return deviceInfo;
  }

  /**********************************
   * Begin to invoke of apis
   **********************************/
  public void onActivityResume(Activity activity) {
    AnalyticsEvent.setLoginTimeRecord();

    if (currentSession == null) {
      currentSession = createSessionInfo(activity);
      SdkDatabase.insert(currentSession);
    }

    long now = System.currentTimeMillis();
    // Raising lastActiveTime to the session start keeps the span below non-negative and ignores a
    // time left from an earlier session.
    if (lastActiveTime < currentSession.startTime) {
      lastActiveTime = currentSession.startTime;
    }

    long internal = lastActiveTime - currentSession.startTime;
    // Spans under 500 ms become -1000, so previousInterval stores -1; for example, 300 ms gives
    // -1.
    if (internal < 500) {
      internal = -1000;
    }

    // Over 30 s away since the last pause closes the session and opens a new one; the closed
    // session keeps its active span as previousInterval, e.g. 45,000 ms stores 45.
    if ((now - lastActiveTime) > 30000L) {
      // end current session because for long time
      currentSession.previousInterval = internal / 1000;
      SdkDatabase.update(currentSession);

      // The new session's duration carries the time from the old session's start to now; for
      // example, a start of 10,000 and now of 100,000 give 90,000.
      long duration = now - currentSession.startTime;

      // begin new session
      currentSession = createSessionInfo(activity);
      currentSession.duration = duration;

      SdkDatabase.insert(currentSession);

      // Resets the reference point so that the gap test starts again from the new session.
      lastActiveTime = now;
    }

    // Stays empty when no activity has been resumed yet.
    String cachedActivityName = "";
    if (currentActivity != null) {
      cachedActivityName = currentActivity.activityName;
    }

    // log current activity info
    currentActivity = new ActivityRecord();
    currentActivity.activityName = activity.getLocalClassName();
    currentActivity.sessionId = currentSession.sessionId;
    currentActivity.startTime = now;
    currentActivity.duration = 0;
    currentActivity.previousActivity = cachedActivityName;
    // Monotonic clock time stored alongside the wall-clock startTime.
    currentActivity.elapsedRealtime = SystemClock.elapsedRealtime();

    SdkDatabase.insert(currentActivity);
  }

  /**
   * The callback is kept for initSdk. If an id is already cached it is also delivered now, so the
   * callback can be called twice.
   */
  public void requestDeviceId(Context context, ObtainDeviceidCallback callback) {
    this.deviceIdCallback = callback;
    if (DeviceIdStore.getCachedDeviceId() != null) {
      if (deviceIdCallback != null) {
        deviceIdCallback.onReceived(DeviceIdStore.getDeviceId(context));
      }
    }
  }

  /**
   * Returns at once after initialisation has finished. Config and device state are built here, but
   * initSdk waits for the OAID callback or the 2-second timer.
   */
  public void init(Context context, String appId, String appKey, String channel, SdkManager.InitCallback callback) {
    if (initialized) return;

    // The callbacks and the timer task hold the application context, not the context passed in.
    final Context appContext = context.getApplicationContext();
    reportDailyActive(appContext);

    // A token request is sent only when the stored token is missing or empty.
    String appkey = SharedPrefs.get(context, ConfigKeys.APP_TOKEN_KEY);
    if(appkey == null || "".equals(appkey)){
      reportToken(context, ConfigKeys.APP_TOKEN_KEY);
    }

    // Each init builds a fresh config that replaces the static one. Only non-empty arguments
    // override its values.
    SdkConfig config = new SdkConfig(appContext);
    SdkManager.config = config;
    config.setConfigModeA(CONFIG_MODE_A);
    config.setConfigModeB(CONFIG_MODE_B);
    config.setConfigModeC(CONFIG_MODE_C);

    if (appId != null && !"".equals(appId)) {
      config.setAppId(appId);
    }

    if (appKey != null && !"".equals(appKey)) {
      config.setAppKey(appKey);
    }

    if (channel != null && !"".equals(channel)) {
      config.setChannel(channel);
    }


    config.commit();

    deviceInfo = new DeviceInfo(appContext);
    DeviceIdStore.store(deviceInfo);

    SdkDatabase.init(appContext);
    ConfigStore.getInstance(appContext).setConfig(config);
    // Both paths get the same callback, and initDone decides which of them calls initSdk.
    OaidInitCallback oaidInitCallback = new OaidInitCallback(this, appContext, callback);
    deviceInfo.fetchOaid(appContext, oaidInitCallback);
    DelayInitTask delayTask = new DelayInitTask(this, appContext, callback);

    // The timer fires after 2000 ms and calls initSdk if the OAID callback has not set initDone by
    // then.
    Timer timer = new Timer();
    timer.schedule(delayTask, 2000);
  }

  /**
   * Opens a session the same way onActivityResume does, then stores the event with the current
   * time and session id.
   */
  public void trackEvent(Context context, String eventName, String eventValue, Map<String, Object> extras) {
    if (currentSession == null) {
      currentSession = createSessionInfo(context);
      SdkDatabase.insert(currentSession);
    }
    CustomEvent event = new CustomEvent();

    event.name = eventName;
    event.value = eventValue;
    event.extras = extras;
    event.timestamp = System.currentTimeMillis();
    event.sessionId = currentSession.sessionId;

    SdkDatabase.insert(event);
  }

  /**
   * A null Boolean throws when unboxed. Enabling uploads also clears and flushes stored sessions
   * right away.
   */
  public void setUploadEnabled(Boolean enabled) {
    this.uploadEnabled = enabled;
    if (uploadEnabled) {
      SdkDatabase.clearSessions();
      SdkDatabase.flushSessions();
    }
  }

  public void onActivityPause(Activity activity) {
    // set exit app or exit account
    AnalyticsEvent.logout(activity, new AnalyticsEvent.LoginInfo());

    // check if activity misordered
    if (currentActivity == null || !activity.getLocalClassName().equals(currentActivity.activityName)) {
      Log.e(TAG, "did you forget to call onResume or onPause? " + activity.getLocalClassName());
      return;
    }

    long now = System.currentTimeMillis();
    // Elapsed milliseconds since the resume, cast to int; for example, a resume at 1,000 and a
    // pause at 4,500 store 3,500.
    currentActivity.duration = (int) (now - currentActivity.startTime);

    SdkDatabase.update(currentActivity);

    // The next onActivityResume measures its 30-second gap from this pause time.
    lastActiveTime = now;
  }

  /**
   * Skips the call while an upload is in flight. When nothing is stored, it clears sessions and
   * stops; otherwise it sets the guard before sending.
   */
  public void reportCachedSessions(Context context) {
    if (sessionReporting) return;

    SessionData sessions = SdkDatabase.loadSessionData(config, deviceInfo);

    if (sessions == null) {
      Log.w(TAG, "session in db is empty, cancel remote task");
      SdkDatabase.clearSessions();
      return;
    }

    sessions.setField(1, deviceInfo.createSerializer());
    sessionReporting = true;
    // The item list is taken now, so the callback processes the same sessions that were sent.
    final List<SessionData.SessionItem> items = sessions.getItems();

    final AsyncRequest request =
        (AsyncRequest) RequestFactory.create(context, 1);

    request.setPayload(sessions);
    request.addObserver(new SessionReportCallback(this, request, items));
    request.execute();
  }

  /**
   * The same value is written as both channel and sub-channel. getConfig may create the config if
   * init has not run.
   */
  public void setAppChannel(Context context, String append) {
    getConfig(context).setAppChannel(append);
    getConfig(context).setSubChannel(append);
  }

  /**
   * After the first successful build, later device or network changes are not reflected. Any
   * exception, such as config or deviceInfo not yet set, returns null.
   */
  public Information getInformation(Context context) {
    try {
      if (this.information != null) return this.information;

      this.information = new Information();
      this.information.putData("deviceId", DeviceIdStore.getDeviceId(context));
      this.information.putData("deviceType", config.getDeviceType());
      this.information.putData("deviceVersionCode", deviceInfo.sdkVersion);
      this.information.putData("deviceOS", "android");
      this.information.putData("deviceMobile", deviceInfo.model);
      this.information.putData("deviceOsVer", deviceInfo.osVersion);
      this.information.putData("devicePixel", deviceInfo.screenResolution);

      // An isNotLimited value of 0 is reported as wifi; any other value reports networkType.
      String network =
          deviceInfo.isNotLimited == 0 ? "wifi" : deviceInfo.networkType;
      this.information.putData("deviceNetwork", network);
      this.information.putData("deviceCarrier", deviceInfo.networkOperator);
      this.information.putData("appVersionName", config.getAppVersionName());
      this.information.putData("appVersionCode", config.getAppVersionCode());

      return this.information;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 初始化回调接口
   */
  public interface InitCallback {
    /**
     * Called after initSdk sets initialized. With consent this happens in TaskRunner's onFinish;
     * otherwise it happens directly inside initSdk.
     */
    void onInitFinished();
  }
}
