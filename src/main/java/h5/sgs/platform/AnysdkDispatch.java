/*
 * Bridges a game's H5 plugin layer to a platform SDK. Instance methods turn plugin calls (login,
 * account actions, role and user data, payment, real-name and anti-addiction requests) into
 * UserInterface or PaymentInterface calls, most of them only when isSupportFunction confirms the
 * named feature. The static listener turns the SDK's numeric result codes into callBackToJs calls
 * and records the session id and openid that the getters return. State is static and shared: the
 * activity, the session id and the openid. intStaticSdk must run first to register the listener
 * and start the SDK, and the static lifecycle methods forward the host activity's events to the
 * SDK.
 */
package h5.sgs.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.calnelor.platform.PaymentInterface;
import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.PlatformSdkListener;
import com.calnelor.platform.UserInterface;
import com.calnelor.platform.common.SystemUtils;
import com.calnelor.platform.common.UserInfoUtils;

import h5.sgs.plugin.PluginUserBase;
import h5.sgs.plugin.PluginWrapper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnysdkDispatch extends PluginUserBase {

    /**
     * 构造函数，要实现H5和原生方法关联
     */
    public AnysdkDispatch() {
        // Both the superclass and the static mActivity take the plugin context, and the cast
        // requires that context to be an Activity or the constructor throws ClassCastException.
        super(PluginWrapper.getContext());
        mActivity = (Activity) PluginWrapper.getContext();
        // Registers this instance under its canonical class name, so the plugin layer can find it
        // by name.
        PluginWrapper.setPluginByName(getClass().getCanonicalName(), this);
    }

    /**
     * Only the init-success branch (code 100) reads this hook, and a null value skips that notice.
     */
    public static ExtCallBack mExtCallBack;

    public static Activity mActivity;
    /**
     * Set by login success codes 102 and 603, whichever comes last, and stays null until one of
     * them arrives.
     */
    private static String mSessionId = null;
    /**
     * Only code 603 sets this, and only when the reply carries both platform keys.
     */
    private static String mOpenId = null;

    /*SDK回调监听*/
    public static PlatformSdkListener sPlatformSdkListener = new PlatformSdkListener() {
        @Override
        public void onCallBack(int code, String msg) {
            // Most codes pass a fixed text to callBackToJs in place of the SDK message. Codes 500
            // and 602 pass msg through, and 112 and unknown codes pass null.
            switch (code) {
                case 100:
                    mInited = true;
                    if (mExtCallBack != null) {
                        mExtCallBack.extInitResult(code);
                    }
                    callBackToJs(code, "init sdk sucess!");
                    break;
                case 101:
                    mInited = false;
                    callBackToJs(code, "init sdk fail!");
                    break;
                case 103:
                    // Code 103 does not report to callBackToJs; it starts the login flow again.
                    UserInterface.getInstance().login();
                    break;
                case 105:
                    callBackToJs(code, "登录失败");
                    break;
                case 106:
                    callBackToJs(code, "取消登录");
                    break;
                case 107:
                    callBackToJs(code, "注销账号成功");
                    break;
                case 108:
                    callBackToJs(code, "注销账号失败");
                    break;
                case 200:
                    callBackToJs(code, "支付成功");
                    Log.d(TAG, msg);
                    break;
                case 201:
                    callBackToJs(code, "支付失败");
                    break;
                case 202:
                    callBackToJs(code, "取消支付");
                    break;
                case 203:
                    callBackToJs(code, "网络错误");
                    break;
                case 205:
                    callBackToJs(code, "init pay success");
                    break;
                case 206:
                    callBackToJs(code, "pay fail!");
                    break;
                case 207:
                    callBackToJs(code, "正在支付");
                    break;
                case 102:
                    try {
                        // If msg is not JSON or has no "session" key, the exception skips
                        // callBackToJs, so no login success is reported and mSessionId keeps its
                        // old value.
                        mSessionId = new JSONObject(msg).getString("session");
                        callBackToJs(code, "登录成功");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 500:
                    callBackToJs(code, msg);
                    break;
                case 501:
                    callBackToJs(code, "实名结束");
                    break;
                case 502:
                    callBackToJs(code, "获取实名信息失败");
                    break;
                case 503:
                    callBackToJs(code, "实名完成");
                    break;
                case 504:
                    callBackToJs(code, "取消实名");
                    break;
                case 505:
                    callBackToJs(code, "实名失败");
                    break;
                case 603:
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        //如果能获取到平台sessionid,表示登录成功
                        if (jsonObject.has("platform_openid") && jsonObject.has("platform_sessionid")) {
                            mOpenId = jsonObject.getString("platform_openid");
                            mSessionId = jsonObject.getString("platform_sessionid");

                            //登录成功,可以进入游戏.
                            callBackToJs(code, "logined sucess!");

                            //输出调试日志（不含sessionid）
                            SystemUtils.showAllLog(mOpenId + "----***", true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 115:
                    callBackToJs(code, "切换账号成功");
                    break;
                case 112:
                    callBackToJs(code, null);
                    //关闭游戏
                    finishGame();
                    break;
                case 602:
                    callBackToJs(code, msg);
                    break;
                case 113:
                    callBackToJs(code, "进入防沉迷阶段");
                    break;
                default:
                    callBackToJs(code, null);
                    break;
            }
        }
    };

    public static void intStaticSdk() {
        //设置SDK请求回调
        PlatformSdk.setListener(sPlatformSdkListener);
        // Falls back to the plugin context when no instance has been built yet to set mActivity.
        if (mActivity == null) {
            mActivity = (Activity) PluginWrapper.getContext();
        }
        PlatformSdk.getInstance().init(mActivity);
    }

    @Override
    public void initSdk(Hashtable<String, String> hashtable) {
        super.initSdk(hashtable);
    }

    @Override
    public void login() {
        Log.v(TAG, "login without type");
        super.login();
        // Calls the SDK login after the superclass login.
        UserInterface.getInstance().login();
    }

    public void yyblogin(double logintype) {
        Log.v(TAG, "yyb login with type=" + logintype);
        // The double from the H5 side is cut to an int, so 2.7 gives type 2 and 1.0 gives type 1.
        // Any other value, such as 3, leaves the login type unchanged but still starts login.
        if ((int) logintype == 2) {
            UserInterface.getInstance().setYybLoginType(2);
        } else if ((int) logintype == 1) {
            UserInterface.getInstance().setYybLoginType(1);
        }
        UserInterface.getInstance().login();
    }

    @Override
    public void logout() {
        //注销账号
        if (UserInterface.getInstance().isSupportFunction("logout")) {
            //平台支持“注销账号”功能，游戏则调用。
            UserInterface.getInstance().callFunction("logout");
        }
    }

    @Override
    public void switchUser() {
        //切换账号
        if (UserInterface.getInstance().isSupportFunction("accountSwitch")) {
            //平台支持“账号切换”功能，游戏则调用。
            UserInterface.getInstance().callFunction("accountSwitch");
        }
    }

    public void submitThirdMessage(String submitMessage) {
        //将json String转为Hashtable
        submitThirdMessage(convertJsonToTable(submitMessage));
    }

    public void submitUserMessage(final String strMessage) {
        //参数：String -> Hashtable-> Map
        //json String 转 HashTable
        submitUserMessage(convertJsonToTable(strMessage));
    }

    public void createRoleMessage(final String strMessage) {
        //参数：Json 字符串转 HashTable。
        createRoleMessage(convertJsonToTable(strMessage));
    }

    public void submitThirdMessage(Hashtable<String, String> submitMessage) {
        HashMap<String, String> maps;
        // The Hashtable is copied into a HashMap because callFunction takes a HashMap of
        // parameters.
        maps = UserInfoUtils.getMapFromHashTable(submitMessage);
        if (UserInterface.getInstance().isSupportFunction("submitData")) {
            UserInterface.getInstance().callFunction("submitData", maps);
        }
    }

    public void submitJSONThirdMessage(String submitMessage) {
        SystemUtils.showAllLog(submitMessage, true);
        HashMap<String, String> maps;
        try {
            // Parses straight from JSON with no Hashtable step. A JSONException only prints a
            // stack trace and sends no data.
            maps = UserInfoUtils.getMapFromJSONString(submitMessage);
            if (UserInterface.getInstance().isSupportFunction("submitData")) {
                UserInterface.getInstance().callFunction("submitData", maps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void submitUserMessage(final Hashtable<String, String> strMessage) {
        HashMap<String, String> param;
        //转 hashmap
        param = UserInfoUtils.getMapFromHashTable(strMessage);

        if (UserInterface.getInstance()
                .isSupportFunction("submitUserInfo")) {
            UserInterface.getInstance().callFunction(
                    "submitUserInfo", param);
        }
    }

    public void createRoleMessage(final Hashtable<String, String> strMessage) {
        HashMap<String, String> param;

        param = UserInfoUtils.getMapFromHashTable(strMessage);

        if (UserInterface.getInstance().isSupportFunction("create_role")) {
            UserInterface.getInstance().callFunction("create_role", param);
        }
    }

    public void exitGame() {
        // When the platform has its own exit feature, that feature takes over; otherwise the game
        // closes itself at once.
        if (UserInterface.getInstance().isSupportFunction(
                "exit")) {
            UserInterface.getInstance().callFunction(
                    "exit");
        } else {
            finishGame();
        }
    }

    /**
     * 退出游戏
     *
     */
    public static void finishGame() {
        // Finishes the activity before killing the process, so the activity gets its finish call
        // first.
        mActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.gc();
        System.exit(0);
    }

    /**
     * 调用查询防沉迷信息传递函数
     */
    public void callQueryCertification() {
        if (UserInterface.getInstance().isSupportFunction("query_certification")) {
            UserInterface.getInstance().callFunction("query_certification");
        }
    }

    /**
     * 打开实名认证页面
     */
    public void callOpenReallNameWeb() {
        if (UserInterface.getInstance().isSupportFunction("reall_name")) {
            UserInterface.getInstance().callFunction("reall_name");
        }
    }

    /**
     * 更新
     */
    public void callUpdate() {
        if (UserInterface.getInstance().isSupportFunction("call_update")) {
            UserInterface.getInstance().callFunction("call_update");
        }
    }

    /**
     * 查询防沉迷时间
     */
    public void queryAntiaddictionTime() {
        if (UserInterface.getInstance().isSupportFunction("anit_addtiction_time")) {
            UserInterface.getInstance().callFunction("anit_addtiction_time");
        }
    }

    /**
     * 同意用户协议
     */
    public void agreeUserProtoclo() {
        if (UserInterface.getInstance().isSupportFunction("agree_protocol")) {
            UserInterface.getInstance().callFunction("agree_protocol");
        }
    }

    /**
     * 调用防沉迷最后一步
     *
     * @param data 角色id，json的格式是{ "role_id": "xxx"}
     */
    public void beginCallAnitAddiction(String data) {

        // Bad JSON or a missing "role_id" leaves this map empty, and it is still passed on if
        // "begin_game" is supported.
        Map<String, String> roleInfo = new HashMap<String, String>();
        String roleId = "";
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("role_id")) {
                roleId = json.getString("role_id");//角色id
                roleInfo.put("role_id", roleId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The feature name checked here is "begin_game", while the call goes to the dedicated
        // callBeginAnitAddictionFunction method, not callFunction.
        if (UserInterface.getInstance().isSupportFunction("begin_game")) {
            UserInterface.getInstance().callBeginAnitAddictionFunction(roleInfo);
        }
    }

    public void notifySdkSwitchAccountAction() {
        UserInterface.getInstance().notifySdkSwitchAccountAction();
    }

    public void callVideo() {
        applyCarAudio();
    }

    public static void applyCarAudio() {

        // Shared by callVideo and onResume, so the car audio feature is asked for each time the
        // game resumes, if the platform supports it.
        if (UserInterface.getInstance().isSupportFunction("platform_car_audio"))//判断平台是否支持车载音频功能
        {
            UserInterface.getInstance().callFunction("platform_car_audio");
        }

    }

    @Override
    public void payForProduct(Hashtable<String, String> hashtable) {
        super.payForProduct(hashtable);

        // Renames the plugin's order keys to the SDK's names: out_trade_no to order_id, productId
        // to product_id, productName to product_name, money to product_price, and notify_url stays
        // notify_url. A key missing from the table puts null.
        Map<String, String> param = new HashMap<String, String>();
        param.put("order_id", hashtable.get("out_trade_no")); //cp生成的订单号
        param.put("product_id", hashtable.get("productId"));//计费代码
        param.put("product_name", hashtable.get("productName"));
        param.put("product_price", hashtable.get("money"));
        // Count, role fields, server id and ext are fixed values here, not taken from the order
        // table.
        param.put("product_count", "1");  //购买数量
        param.put("role_id", "0123");
        param.put("role_name", "欢乐三国杀H5"); //角色的名称
        param.put("role_grade", "0");  //角色等级
        param.put("role_balance", "0"); //当前账号的余额
        param.put("server_id", "0"); //游戏分区，角色所在的区
        param.put("notify_url", hashtable.get("notify_url"));
        SystemUtils.showAllLog(hashtable.get("notify_url"), true);
        param.put("ext", "debug");

        PaymentInterface.getInstance().payForProduct(param);

    }

    public static void onRestart() {
        // Each static lifecycle method only forwards the host activity's event to the SDK
        // singleton, so the activity must call them from its matching callbacks.
        PlatformSdk.getInstance().onReStart();
    }

    public static void onStart() {
        PlatformSdk.getInstance().onStart();
    }

    public static void onResume() {
        //游戏恢复时，调用打开车载音乐的方法。
        applyCarAudio();
        // Car audio is asked for before the SDK's own onResume runs.
        PlatformSdk.getInstance().onResume();
    }

    public static void onPause() {
        PlatformSdk.getInstance().onPause();
    }

    public static void onStop() {
        PlatformSdk.getInstance().onStop();
    }

    public static void onDestroy() {
        // Destroy maps to the SDK's release call.
        PlatformSdk.getInstance().release();
    }

    public static void onNewIntent(Intent intent) {
        PlatformSdk.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PlatformSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onConfigurationChanged(Configuration configuration) {
        PlatformSdk.getInstance().onConfigurationChanged(configuration);
    }

    private static void showText(final String msg, final Object... args) {
        // The toast is posted through the SDK's UI-thread runner, and msg is a String.format
        // pattern filled with args. For example "code %d" with 5 shows "code 5".
        PlatformSdk.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示
                Toast.makeText(mActivity, String.format(msg, args), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取平台返回的扩展信息
    public String addGetOpenIdFunction() {
        // Returns the extension data the platform keeps from its last reply, read from
        // UserInterface and not from this class's fields.
        return UserInterface.getInstance().getResExt();
    }

    //获取平台的 AccessToken（即 openid）
    @Override
    public String getAccessToken() {
        // Gives the openid, not a separate token, and it is null until a 603 login succeeds.
        return mOpenId;
    }

    //获取平台的 SessionID
    @Override
    public String getSessionID() {
        // Gives whichever session id was stored last, from code 102 or 603, or null before login.
        return mSessionId;
    }

    //当前SDK的版本号
    @Override
    public String getSDKVersion() {
        return PlatformSdk.getInstance().getSdkVersion();
    }

}
