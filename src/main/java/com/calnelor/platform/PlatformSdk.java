/*
 * Holds the process-wide platform object that a game calls into. getInstance lazily obtains a
 * concrete subclass from PlatformManager, and init must run first because it stores the Activity
 * that later calls depend on, including the static runOnUiThread. init reads the environment,
 * orientation and version from manifest meta-data, initialises UserInterface, PaymentInterface and
 * PluginManager, and starts an IP request whose result AliYunObserver routes to the user or
 * payment side. Lifecycle callbacks forward to PluginManager and record mActivityState, which
 * showProgress checks before showing a dialog.
 */
package com.calnelor.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.calnelor.platform.action.PlatformObserver;
import com.calnelor.platform.action.RequestAliYunIpAction;
import com.calnelor.platform.common.SdkBaseInfo;
import com.calnelor.platform.common.SpecialScreen;
import com.calnelor.platform.common.SystemUtils;
import com.calnelor.platform.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformSdk {
    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    public static final int SDK_PERMISSION_CODE = 1069;
    public static final String DEBUG = "debug";
    public static final String RELEASE = "release";
    private static final String SDK_VERSION = "sdk_version";
    public static final String SDK_ORIENTATION = "sdk_orientation";
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int ORIENTATION_PROTARIT = 2;
    private static PlatformSdk mPlatformSdk;
    /**
     * Permissions still to request; init creates it empty, and an entry is removed once it is
     * granted or permanently denied.
     */
    public  List<String> mPermissionList;
    /**
     * Last recorded lifecycle state: ACTIVITY_ON_CREATE after init, then ACTIVITY_ON_RESUME or
     * ACTIVITY_ON_PAUSE; onStop and release leave it unchanged.
     */
    public int mActivityState;
    public static int ACTIVITY_ON_RESUME = 1;
    public static int ACTIVITY_ON_PAUSE = 2;
    public static int ACTIVITY_ON_STOP = 3;
    public static int ACTIVITY_ON_DESTORY = 4;
    /**
     * Declared without an initializer, so it holds 0, which differs from the values 1 to 4 above.
     */
    public static int ACTIVITY_ON_CREATE;
    public static final String EVN_FLAG = "evn_flag";

    public static final String META_SDK_APP_ID = "TD_SDK_APP_ID";

    public static final String META_SDK_CONFIG = "TD_CONFIG_ID";
    /**
     * 当前环境
     * */
    private String mEvn;
    /**
     * 横竖屏
     */
    private int mOrientation;

    protected Activity mActivity;
    private String mSdkVersion;

    /**
     * Created on the first call and reused afterwards; if findPlatformExecutor returns null, the
     * next call tries again.
     */
    public static  PlatformSdk getInstance() {
        if (mPlatformSdk == null) {
            mPlatformSdk = PlatformManager.findPlatformExecutor();
        }
        return mPlatformSdk;
    }

    protected ProgressDialog mProgressDialog;

    public String getEvn() {
        return mEvn;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Static, so it can be called before init; the same listener is given to both the user side
     * and the payment side.
     */
    public static void setListener(PlatformSdkListener listener) {
        UserInterface.setListener(listener);
        PaymentInterface.setListener(listener);
    }

    public void init(Activity activity) {
        // Stored first because initEvn, initOrientation, initSdkVersion and runOnUiThread all read
        // mActivity, and subclasses read getEvn and getOrientation after super.init returns.
        mActivity = activity;
        SdkBaseInfo.init(activity);
        //获取当前环境
        initEvn();

        //初始化横竖屏
        initOrientation();

        //获取外部配置的版本号
        initSdkVersion();

        //init sdk
        UserInterface.getInstance().init(activity);
        PaymentInterface.getInstance().init(activity);
        PluginManager.getInstance().init(activity);

        // Only the "login" host type is requested here; a "pay" result would reach
        // PaymentInterface through AliYunObserver.
        initAliYunIps("login");

        //权限判断
        mPermissionList = new ArrayList<>();

        // Because this is not ACTIVITY_ON_RESUME, showProgress shows nothing until onResume has
        // run.
        mActivityState = ACTIVITY_ON_CREATE;

    }

    public void hideSystemUi(boolean isReset){
        if (isReset) {
            SystemUtils.hideSystemUi(mActivity);
        }
    }

    public void requestPermission() {
        // Needs init to have created the list; with an empty list no request is made.
        if(mPermissionList.size() == 0){
            return;
        }
        String[] requestPermissionArray = new String[mPermissionList.size()];
        for(int i = 0;i < mPermissionList.size();i++){
            requestPermissionArray[i] = mPermissionList.get(i);
        }
        ActivityCompat.requestPermissions(mActivity,requestPermissionArray,SDK_PERMISSION_CODE);
    }


    /**
     * 初始化环境 release,debug
     */
    private void initEvn() {
        // A missing or empty value falls back to RELEASE, so only an explicit "debug" value
        // selects the debug setup in subclasses.
        mEvn = SystemUtils.getMetaData(mActivity, EVN_FLAG);
        if (TextUtils.isEmpty(mEvn)) {
            mEvn = RELEASE;
            SystemUtils.showAllLog("没有配置环境");
        }
    }

    /**
     * 初始化横竖屏
     */
    public void initOrientation() {
        String orientation = SystemUtils.getMetaData(mActivity, SDK_ORIENTATION);
        if (TextUtils.isEmpty(orientation)) {
            SystemUtils.showAllLog("没有配置横竖屏");
            mOrientation = ORIENTATION_LANDSCAPE;
        }else{
            // The value must be an integer string: "2" gives ORIENTATION_PROTARIT, while a
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            mOrientation = Integer.valueOf(orientation);
        }
    }

    /**
     * 初始化sdkversion
     */
    public void initSdkVersion() {
        mSdkVersion = SystemUtils.getMetaData(mActivity, SDK_VERSION);
        if (TextUtils.isEmpty(mSdkVersion)) {
            SystemUtils.showAllLog("没有配置anysdk版本号");
            mSdkVersion = "1.0.0";
        }
    }

    private void initAliYunIps(String type) {
        // The observer and the action are linked in both directions before the request starts, so
        // the result is delivered to this observer.
        RequestAliYunIpAction aliYunIpAction = new RequestAliYunIpAction(mActivity);
        AliYunObserver aliYunObserver = new AliYunObserver();
        aliYunObserver.setAction(aliYunIpAction);
        aliYunIpAction.addObserver(aliYunObserver);
        aliYunIpAction.setHostType(type);
        aliYunIpAction.beginDoRequest();
    }

    public void onStart() {
        PluginManager.getInstance().onStart();
    }

    public void onReStart() {

    }

    public void onPause() {
        PluginManager.getInstance().onPause();
        mActivityState = ACTIVITY_ON_PAUSE;
    }

    public void onResume() {
        PluginManager.getInstance().onResume();
        mActivityState = ACTIVITY_ON_RESUME;
    }

    public void onStop() {
        PluginManager.getInstance().onStop();
    }

    /**
     * Releases the user, payment and plugin parts in that order; mActivity and mPermissionList are
     * left as they are.
     */
    public void release() {
        UserInterface.getInstance().release();
        PaymentInterface.getInstance().release();
        PluginManager.getInstance().onRelease();
    }

    public void onNewIntent(Intent intent) {
        PluginManager.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == SDK_PERMISSION_CODE){
            // permissions and grantResults are read in parallel by index, so the two arrays must
            // have the same length.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if(grantResult == PackageManager.PERMISSION_GRANTED){
                    //同意
                    mPermissionList.remove(permission);
                    SystemUtils.showAllLog("授权成功",true);
                }else{
                    // After a denial, false means the system will not prompt again, so the
                    // permission is dropped; when true it stays, and the next requestPermission
                    // asks for it again.
                    boolean shouldToast = ActivityCompat.shouldShowRequestPermissionRationale(mActivity,permission);
                    if(!shouldToast){
                        //不在询问
                        mPermissionList.remove(permission);
                        SystemUtils.showAllLog("授权拒绝并不在询问",true);
                    }
                    SystemUtils.showAllLog("授权拒绝",true);
                }
            }

        }
    }

    public boolean isUserPlatformFlash() {
        return false;
    }

    public void callFlash(Activity activity) {

    }

    public abstract String getPlatformId();

    public abstract String getPlatformName();

    public abstract String getPlatformVersion();

    public abstract SpecialScreen getScreenInfo();

    public  String getSdkVersion() {
        return mSdkVersion;
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        // Closing and clearing any previous dialog first means the posted task normally builds a
        // new dialog; the show() branch runs only if another call sets the field before this task
        // runs.
        dismissProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // In any state other than resumed and in the foreground, nothing is shown and
                    // nothing is reported.
                    if (mActivityState == ACTIVITY_ON_RESUME && SystemUtils.isForeground(mActivity)) {
                        if (mProgressDialog != null) {
                            mProgressDialog.show();
                        } else {
                            mProgressDialog = ProgressDialog.show(mActivity, null
                                    , "数据加载中...");
                        }
                    }
                } catch (Exception e) {
                    // An exception from showing the dialog is logged and swallowed, so the caller
                    // is not interrupted.
                    SystemUtils.showAllLog("当前发生了未知异常，进行捕获",true);
                }
            }
        });
    }


    /**
     * 隐藏进度条
     */
    public void dismissProgress() {
        // Does nothing when no dialog exists; clearing the field makes the next showProgress build
        // a fresh dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // Uses the singleton's stored Activity, so init must have run first; otherwise mActivity
        // is null and this call throws NullPointerException.
        PlatformSdk.getInstance().mActivity.runOnUiThread(runnable);
    }

    class AliYunObserver extends PlatformObserver {
        @Override
        public void onSuccess(Object obj) {
            // Expects an object such as {"type":"login","ips":["a","b"]}, which becomes the list
            // [a, b] passed to UserInterface; a result without "type", or with any type other than
            // "login" or "pay", is ignored.
            JSONObject resultObject = (JSONObject) obj;
            if (resultObject.has("type")) {
                try {
                    String ipType = resultObject.getString("type");
                    JSONArray ipArray = resultObject.getJSONArray("ips");
                    List<String> ips = new ArrayList<>();
                    for (int i = 0; i < ipArray.length(); i++) {
                        ips.add(ipArray.getString(i));
                    }
                    if (ipType.equals("login")) {
                        UserInterface.getInstance().setAliYunIps(ips);
                    } else if (ipType.equals("pay")) {
                        PaymentInterface.getInstance().setAliYunIps(ips);
                    }
                } catch (JSONException e) {
                    // A missing or wrongly typed "ips" value ends up here, and no IP list is set.
                    e.printStackTrace();
                    SystemUtils.showAllLog("解析阿里云ip失败");
                }
            }
        }

        @Override
        public void onFailure(int code, String message) {
            SystemUtils.showAllLog("阿里云ip获取失败");
        }
    }

    public List<String> getPermissionList() {
        return mPermissionList;
    }
}
