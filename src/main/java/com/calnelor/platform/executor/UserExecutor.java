/*
 * Runs login and account features through BDGameSDK for the user side. thirdLogin keeps the
 * listener and starts login on the UI thread. On success, onResponse stores the uid and access
 * token in mThirdLoginMessage, sets mSelfQuery and starts a real-name query, so RealNameCallback
 * fills the real-name fields and completes the login through sendThirdLoginInfoResult. With
 * mSelfQuery false, the same callback instead answers an explicit "query_certification" call with
 * code 500. init registers listeners for session expiry, anti-addiction and account switching, and
 * the callFunction overloads handle exit, queries, updates and role data reporting.
 */
package com.calnelor.platform.executor;

import android.app.Activity;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.PlatformSdkListener;
import com.calnelor.platform.UserInterface;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserExecutor extends UserInterface implements IResponse<Void> {

    /**
     * uid from the last successful login; it stays null until then and is returned by getExt for
     * payment orders.
     */
    private String mUid;

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Only a zero result counts as an expired session and is reported as 600.
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                //会话已失效，强制用户重新登录
                if (resultCode == 0) {
                    mPlatformSdkListener.onCallBack(600, "登录异常");
                }
            }
        });
        // Runs for any result code: the SDK dialog is closed first, then 601 is reported with
        // extraData as text.
        BDGameSDK.setAntiAddictionListener(new IResponse<Long>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Long extraData) {
                //强制用户退出游戏，禁止用户继续游戏
                BDGameSDK.forceCloseDialog(mActivity);
                mPlatformSdkListener.onCallBack(601, extraData.toString());
            }
        });
        // Account switches report 115 on success and 116 otherwise, through mListener rather than
        // the login listener.
        BDGameSDK.setSuspendWindowChangeAccountListener(mActivity, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void o) {
                if (resultCode != 0) {
                    mListener.onCallBack(116, "切换账号失败");
                } else {
                    mListener.onCallBack(115, "切换账号成功");
                }

            }
        });
    }

    @Override
    public void thirdLogin(PlatformSdkListener platformSdkListener) {
        // Kept so that onResponse and the session listener report to the listener of the latest
        // login.
        mPlatformSdkListener = platformSdkListener;
        PlatformSdk.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BDGameSDK.login(UserExecutor.this);
            }
        });
    }

    @Override
    public void onResponse(int resultCode, String resultDesc, Void obj) {
        // -20 reports a cancel (106) and other non-zero codes report a failure (105); success
        // reports nothing here, because the login result is sent only after the real-name query
        // returns.
        switch (resultCode) {
            case -20://登录取消
                mPlatformSdkListener.onCallBack(106, "登录取消");
                break;
            case 0://登录成功
                mUid = BDGameSDK.getLoginUid();
                String access_token = BDGameSDK.getLoginAccessToken();
                mThirdLoginMessage.setSessionid(access_token);
                mThirdLoginMessage.setUid(mUid);
                // mSelfQuery marks this query as part of login, so RealNameCallback completes the
                // login instead of reporting 500.
                BDGameSDK.queryLoginUserAuthenticateState(mActivity, new RealNameCallback());
                mSelfQuery = true;
                //显示悬浮球
                BDGameSDK.showFloatView(mActivity);
                break;
            default:
                mPlatformSdkListener.onCallBack(105, "登录失败");
                break;
        }
    }

    @Override
    public boolean isSupportFunction(String methodName) {
        // Exact, case-sensitive matches on these five names return true; any other name is
        // answered by the superclass.
        if (methodName.equals("exit")) {
            return true;
        } else if (methodName.equals("submitData")) {
            return true;
        } else if (methodName.equals("query_certification")) {
            return true;
        } else if (methodName.equals("anit_addtiction_time")) {
            return true;
        } else if (methodName.equals("call_update")) {
            return true;
        }
        return super.isSupportFunction(methodName);
    }

    @Override
    public void callFunction(String methodName) {
        // The superclass handles the name first, then the branches below add the SDK calls;
        // "submitData" matches none of them and is handled by the Map overload.
        super.callFunction(methodName);
        if (methodName.equals("exit")) {
            PlatformSdk.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BDGameSDK.gameExit(mActivity, new OnGameExitListener() {

                        @Override
                        public void onGameExit() {
                            // 112 is reported only when the SDK calls onGameExit.
                            mListener.onCallBack(112, "退出成功");
                        }
                    });
                }
            });

        } else if (methodName.equals("query_certification")) {
            // Outside the login flow mSelfQuery is false, so RealNameCallback reports this result
            // as code 500.
            BDGameSDK.queryLoginUserAuthenticateState(mActivity, new RealNameCallback());
        } else if (methodName.equals("anit_addtiction_time")) {
            BDGameSDK.queryAntiAddiction(mActivity, new IResponse<Long>() {
                @Override
                public void onResponse(int resultCode, String resultDesc, Long extraData) {

                    // Reports 602 with extraData as text, whatever the result code.
                    mListener.onCallBack(602, extraData.toString());

                }
            });
        } else if (methodName.equals("call_update")) {
            BDGameSDK.queryGameUpdateInfo(mActivity);
        }
    }

    @Override
    public void callFunction(String statue, Map<String, String> message) {
        if (statue.equals("submitData")) {
            // Only "submitData" is handled. Map keys are renamed for the SDK, for example
            // role_name to nick and role_id to role; a key missing from the map leaves its field
            // out, because org.json removes a key put with a null value.
            final JSONObject data = new JSONObject();
            try {

                data.put("nick", message.get("role_name"));
                data.put("role", message.get("role_id"));
                data.put("region", message.get("area_id"));
                data.put("server", message.get("server_id"));
                data.put("level", message.get("role_lever"));
                data.put("power", message.get("power"));
                // The JSON is complete before posting, so the UI-thread task only serialises it
                // and reports it.
                PlatformSdk.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BDGameSDK.reportUserData(data.toString());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public String getExt() {
        return mUid;
    }

    @Override
    public String getResExt() {
        // Read from the SDK's current login user on every call, not cached.
        return BDGameSDK.getLoginUser(mActivity).getBaiduOAuthUid();
    }

    /**
     * Handles real-name results for both the login path and explicit queries, telling them apart
     * by mSelfQuery.
     */
    private class RealNameCallback implements IResponse<Integer> {

        @Override
        public void onResponse(int resultCode, String resultDesc, Integer extraData) {
            if (mSelfQuery) {
                if (resultCode == 0) {
                    int realNameStatus = extraData;
                    // Status 0 marks the user as not verified, 2 as an adult aged 18, and 3 to 5
                    // as a minor aged 17 with no adult flag set; any other status leaves the
                    // fields unchanged.
                    switch (realNameStatus) {
                        case 0://未实名
                            mThirdLoginMessage.setThirdRealNameStatus("0");
                            mThirdLoginMessage.setThirdAge("0");
                            mThirdLoginMessage.setThirdAdult("0");
                            break;
                        case 2://成年
                            mThirdLoginMessage.setThirdRealNameStatus("1");
                            mThirdLoginMessage.setThirdAge("18");
                            mThirdLoginMessage.setThirdAdult("1");
                            break;
                        case 3:
                        case 4:
                        case 5://未成年
                            mThirdLoginMessage.setThirdRealNameStatus("1");
                            mThirdLoginMessage.setThirdAge("17");
                            break;
                        default:
                            break;
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // An empty JSON object is passed; the real-name data travels in
                        // mThirdLoginMessage. Clearing mSelfQuery afterwards sends later callbacks
                        // down the query path.
                        sendThirdLoginInfoResult(jsonObject);
                        mSelfQuery = false;
                    } catch (JSONException e) {
                        mSelfQuery = false;
                        e.printStackTrace();
                    }
                } else {
                    // A failed query still completes the login, only without real-name fields.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        sendThirdLoginInfoResult(jsonObject);
                        mSelfQuery = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (resultCode == 0) {
                    //验证查询成功，获取用户的实名验证状态
                    String[] uStatus = new String[3];
                    int realNameStatus = extraData;
                    // The array holds the real-name flag, the adult value and the age in that
                    // order: status 2 sends "[1, 2, 18]", and an unmatched status leaves all three
                    // null, which gives "[null, null, null]".
                    switch (realNameStatus) {
                        case 0://未实名
                            uStatus[0] = "0";
                            uStatus[1] = "0";
                            uStatus[2] = "0";
                            break;
                        case 2://成年
                            uStatus[0] = "1";
                            uStatus[1] = "2";
                            uStatus[2] = "18";
                            break;
                        case 3:
                        case 4:
                        case 5://未成年
                            uStatus[0] = "1";
                            uStatus[1] = "0";
                            uStatus[2] = "17";
                            break;
                        default:
                            break;
                    }
                    String foreignParams = Arrays.toString(uStatus);
                    mListener.onCallBack(500, foreignParams);
                } else {
                    // A failed query is also reported as 500, with a text message instead of the
                    // array.
                    mListener.onCallBack(500, "获取实名信息失败");
                }
            }

        }
    }
}
