/*
 * Drives the automatic-login screen: it inflates the layout, shows the saved account, animates
 * trailing dots, and after 3000 ms logs the account in as guest or by token, handing the result to
 * AutoLoginResultCallback. A one-key path asks SapiAccountManager whether one-key login is
 * available and shows a OneKeyLoginDialog; it falls back to saved-account selection when one-key
 * login is unavailable or after a 2000 ms timeout. The loginFinished flag is shared by the delayed
 * login runnables, the change-account button, the animation thread and onDestroy; setting it stops
 * whatever has not yet acted. createView must run before autoLogin, tryLocalAutoLogin, showLoading
 * and showLoggingIn, since they use the views it finds.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platform.resource.ActivityUtils;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.AuthCallback;
import com.baidu.platformsdk.account.Cancellable;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkSettings;
import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.OneKeyLoginDialog;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;

public class AutoLoginViewController extends BaseController {

    /**
     * Assigned in createView and passed to AuthCallback and BaiduGameApi in tryOneKeyLogin, so it
     * is null until the view exists.
     */
    private Context context;

    /**
     * Set true once a delayed login has started, the user changed account or the controller was
     * destroyed; the delayed runnables
     * and the dot animation stop when they see it.
     */
    boolean loginFinished = false;

    /**
     * When true, tryOneKeyLogin skips the SDK request and finishes as a guest, and
     * tryLocalAutoLogin hides the change-account button and skips the dot animation.
     */
    public boolean oneKeyMode = false;

    /**
     * Cleared on each one-key request and set by whichever callback or timeout acts first; once
     * true, the others return without acting.
     */
    Boolean oneKeyTimedOut = false;

    private LinearLayout accountLayout;

    private TextView loginTypeText;

    private TextView accountText;

    private TextView nowLoggingText;

    private TextView loggingPointText;

    private View changeAccountButton;

    private View autoLoginBody;

    private CallbackList releaseTask;

    /**
     * Handle of the guest or token login started by the delayed runnable in autoLogin;
     * releaseTasks cancels it on destroy.
     */
    private Cancellable loginTask;

    public AutoLoginViewController(ControllerStack manager) {
        super(manager);
    }

    /**
     * 一键登录
     */
    final void tryOneKeyLogin() {
        // One-key mode sets up a guest account and, 600 ms later, finishes with code 0 and the
        // passport login string, with no availability check.
        if (oneKeyMode) {
            AccountSessionHelper.initGuestAccount(getAppContext());

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishWithResult(0, getAppContext().getString(ResourceUtil.getStringId(getAppContext(),"bdp_passport_login")), null);
                }
            }, 600);
            return;
        }
        // Both onInit and onResult call requestOneKeyLogin, so the availability request goes out
        // whatever result code the task reports.
        AuthCallback task = new AuthCallback(context) {
            @Override
            protected void onInit(Context context) {
                requestOneKeyLogin();
            }

            @Override
            protected void onResult(Context context, int resultCode, final String resultDesc){
                requestOneKeyLogin();
            }
        };
        BaiduGameApi.startTask(context, task);
    }

    /**
     * 一键登录参数获取
     */
    private void requestOneKeyLogin() {
        // Cleared so that this request's callbacks and timer may act; the first of them to set it
        // wins.
        oneKeyTimedOut = false;
        SapiAccountManager.getInstance().getOneKeyLoginIsAvailable(new OneKeyLoginCallback() {
            @Override
            public void available(final OneKeyLoginResult result) {
                if (oneKeyTimedOut) return;
                // A disabled result is delegated to unAvailable, which does its own flag check and
                // falls back to saved-account selection.
                if (!result.enable) {
                    unAvailable(result);
                    return;
                }
                // Set before posting to the main thread, so the 2000 ms timer and any later
                // callback stand down even before the dialog appears.
                oneKeyTimedOut = true;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String sign = result.sign;
                        final OneKeyLoginDialog dialog =
                                new OneKeyLoginDialog(getActivity(),sign, AutoLoginViewController.this);
                        // The dialog's other-login button reports a click event, opens
                        // saved-account selection and closes the dialog.
                        dialog.setButtonA(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActionReporter.getInstance(getActivity()).report(new ActionData().applyEvent(EventTypes.oneKeyLoginOtherClick));
                                loginWithSavedAccount();
                                dialog.dismiss();
                            }
                        });
                        dialog.setText(result.encryptPhoneNum);
                        // The auto-login body is hidden before the finished-activity check, so it
                        // stays hidden even when the dialog is dismissed unshown.
                        autoLoginBody.setVisibility(View.GONE);

                        // When the activity has already finished, the dialog is dismissed instead
                        // of shown, and no show event is reported.
                        if (ActivityUtils.isActivityFinished(getActivity())) {
                            Logger.warn("LoginAutoViewController", "showOneKeyLoginDialog Activity is finished!");
                            dialog.dismiss();
                            return;
                        }
                        ActionReporter.getInstance(getAppContext()).report(new ActionData().applyEvent(EventTypes.onekeyLoginShow));
                        dialog.show();
                    }
                });

            }

            @Override
            public void unAvailable(final OneKeyLoginResult result) {
                if (oneKeyTimedOut) return;
                oneKeyTimedOut = true;
                Logger.info("LoginAutoViewController",result.getResultCode() + "  " + result.getResultMsg());
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginWithSavedAccount();
                    }
                });
            }
        });

        // Timer scheduled 2000 ms after the request. Its body only runs when no callback has
        // acted by that moment.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (oneKeyTimedOut) return;
                oneKeyTimedOut = true;
                Logger.info("LoginAutoViewController","timeout!");
                loginWithSavedAccount();
            }
        }, 2000);
    }

    /**
     * 上次登录的账号登录
     */
    final void loginWithSavedAccount() {
        // Selection is pushed only when the platform setting is non-empty; a null or empty setting
        // leaves the screen unchanged.
        String platform = SdkSettings.getInstance().getPlatform();
        if (!TextUtils.isEmpty(platform))
            push(new SelectAccountLoginController(getManager(), platform), null);
    }

    /**
     * Each handle is nulled after disposal or cancellation, so a repeated call does nothing.
     */
    private void releaseTasks() {
        if (releaseTask != null) {
            releaseTask.dispose();
            releaseTask = null;
        }
        if (loginTask != null) {
            loginTask.cancel();
            loginTask = null;
        }
    }

    /**
     * A background thread steps through four dot strings every 200 ms for at most 100 steps, about
     * 20 seconds. It posts each string to the main thread because views may only be changed there,
     * and it stops early once loginFinished is set.
     */
    private void startLoadingAnimation() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String[] txts = new String[]{"", ".", "..", "..."};
                    for (int i = 0; i < 100; i++) {
                        if (loginFinished) {
                            break;
                        }
                        // Cycles by index modulo 4: for example, step 5 gives 5 % 4 = 1, so a
                        // single dot.
                        final String txt = txts[i % 4];
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loggingPointText.setText(txt);
                            }
                        });
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected View createView(Activity activity) {
        // Kept for tryOneKeyLogin, which runs outside the view callbacks.
        context = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        //加载自动登录布局
        View v = inflater.inflate(ResourceUtil.getLayoutId(activity, "bdp_view_controller_account_login_auto"), null);

        //找到控件对象
        accountLayout = (LinearLayout)v.findViewById(ResourceUtil.getViewId(activity, "lin_account"));

        //登录方式
        loginTypeText = (TextView)v.findViewById(ResourceUtil.getViewId(activity, "txt_login_type"));

        accountText = (TextView)v.findViewById(ResourceUtil.getViewId(activity, "txt_account"));

        //显示的正在登录文字
        nowLoggingText = (TextView)v.findViewById(ResourceUtil.getViewId(activity, "txt_now_logining"));

        //显示正在登录后边的点点点
        loggingPointText = (TextView)v.findViewById(ResourceUtil.getViewId(getActivity(),"txt_now_logining_point"));

        //切换（更换）账号 按钮
        changeAccountButton = (View)v.findViewById(ResourceUtil.getViewId(activity, "btn_change_account"));

        autoLoginBody = (View)v.findViewById(ResourceUtil.getViewId(activity, "auto_login_body"));

        return v;
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {

    }


    /**
     * Formats the forbidden-account message with the account name. Button A just returns to
     * saved-account selection. Button B first opens a support page through an ACTION_VIEW intent,
     * then returns to selection.
     */
    public void showAccountForbiddenDialog(final Context context, String name){

        final ConfirmDialog dialog = new ConfirmDialog(context);
        String content = ResourceUtil.getString(context,"bdp_account_forbidden",name);
        dialog.setContent(content);
        dialog.setButtonA(ResourceUtil.getString(context,"bdp_account_forbidden_cancle"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loginWithSavedAccount();
            }
        });
        dialog.setButtonB(ResourceUtil.getString(context,"bdp_account_forbidden_connect"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://contact.example/support"));
                context.startActivity(intent);
                loginWithSavedAccount();
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Keeps a result from reaching onResult sooner than 1000 ms after the callback was
     * constructed, timed by the monotonic elapsedRealtime clock.
     */
    abstract class TimedResultCallback {

        private long startTime;

        public TimedResultCallback() {
            startTime = SystemClock.elapsedRealtime();
        }

        protected abstract void onResult(int resultCode, String resultDesc, Object ext);

        public void postResult(final int resultCode, final String resultDesc, final Object ext) {
            // Worked example: created at 5000 ms, result at 5300 gives 1000 - 300 = 700, so
            // onResult is posted 700 ms later; a result at 6200 gives -200 and runs at once.
            final long deltaTime = (1000 - (SystemClock.elapsedRealtime() - startTime));
            if (deltaTime > 0) {
                // A Handler built without a Looper binds to the calling thread's Looper, so
                // postResult needs one on the thread that calls it.
                Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        TimedResultCallback.this.onResult(resultCode, resultDesc, ext);
                    }
                }, deltaTime);
            } else {
                onResult(resultCode, resultDesc, ext);
            }
        }
    }

    /**
     * The callback is built before the 3000 ms delay. By the time any login result arrives, more
     * than 1000 ms have passed, so postResult calls onResult directly.
     */
    public void autoLogin(final AccountInfo accountInfo) {
        ActionReporter.getInstance(getActivity()).report(new ActionData().applyEvent(EventTypes.autoLoginShow));
        final TimedResultCallback callback = new AutoLoginResultCallback(this,accountInfo);
        showLoggingIn();
        accountInfo.isGuest();

        accountText.setText(accountInfo.getDecodedDisplayName());

        // 登录方式文字
        int loginTypeTextId = 0;
        // Only type-0 credentials get a label; any other type leaves the login-type text as it
        // was.
        switch (accountInfo.getCredential().getType()) {
            case 0:
                loginTypeTextId = ResourceUtil.getStringId(getAppContext(),"bdp_account_autologin_type_baidu");
                break;
            default:
                break;
        }


        if (loginTypeTextId != 0)
            loginTypeText.setText(loginTypeTextId);

        // Reset so the delayed login below and the animation run for this attempt.
        loginFinished = false;//账户登录结束的标记 用于动画与异步loading之间的逻辑处理
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A change-account click or onDestroy within the 3000 ms window sets the flag, so
                // the login never starts.
                if (loginFinished) return;//如果已经登录完毕 直接跳过延时登录

                // Setting the flag before starting the login also stops the dot animation.
                loginFinished = true;
                // Guests log in with their credential alone; other accounts pass their local name
                // with the credential to loginWithToken.
                if (accountInfo.isGuest()) {
                    loginTask = BaiduGameApi.guestLogin(
                            getAppContext(),
                             null,
                            accountInfo.getCredential(),
                            new ICallback<Object>() {

                                @Override
                                public void onCallback(int resultCode, String resultDesc, Object ext) {
                                    callback.postResult(resultCode, resultDesc, ext);
                                }
                            });
                } else {
                    loginTask = BaiduGameApi.loginWithToken(
                            getAppContext(),
                            accountInfo.getLocalName(),
                            accountInfo.getCredential(),
                            new ICallback<Object>() {

                                @Override
                                public void onCallback(int resultCode, String resultDesc, Object ext) {
                                    callback.postResult(resultCode, resultDesc, ext);
                                }
                            });
                }
            }
        }, 3000);

        // 点击更换账号: 取消延时登录并进入账号选择
        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting platform to "0" makes the non-empty check in loginWithSavedAccount pass.
                // Raising the flag afterwards cancels the pending delayed login and stops the
                // animation.
                SdkSettings.getInstance().setPlatform("0");
                ActionReporter.getInstance(getAppContext()).report(new ActionData().applyEvent(EventTypes.autoLoginChangeAccount));
                loginWithSavedAccount();
                loginFinished = true;
            }
        });


        startLoadingAnimation();
    }

    /**
     * The account row is made INVISIBLE rather than GONE, so it keeps its space while the loading
     * text shows.
     */
    public void showLoading() {
        autoLoginBody.setVisibility(View.VISIBLE);
        changeAccountButton.setVisibility(View.GONE);
        accountLayout.setVisibility(View.INVISIBLE);
        nowLoggingText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_now_loading"));
    }

    /*
     * 本地自动登录信息获取
     * return boolean
     * true:继续自动登陆
     * false：无本地登录信息
     * */
    public boolean tryLocalAutoLogin() {
        // Returns false without touching any view when no saved login info exists.
        ActionReporter.getInstance(getActivity()).report(new ActionData().applyEvent(EventTypes.autoLoginShow));
        final AutoLoginInfo autoLoginInfo = AutoLoginInfo.loadSaved(getActivity());
        if (autoLoginInfo == null) {
            return false;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loginFinished) {
                    return;
                }
                loginFinished = true;
                ActionReporter.getInstance(getActivity()).report(new ActionData().applyEvent(EventTypes.autoLoginSuccess));
                // Only type-0 credentials are logged in through ProtocolContext and finish the
                // screen. Other types set the flag and report success, but the screen stays open.
                if (autoLoginInfo.getCredential().getType() == 0) {
                    ProtocolContext.getInstance().login(getActivity(),autoLoginInfo);
                    finishWithResult(0, "", null);
                }
            }
        }, 3000);
        showLoggingIn();

        accountText.setText(autoLoginInfo.getDisplayName());

        int loginTypeTextId = 0;
        // Guests get no label; non-guests get the Baidu account label.
        if (!autoLoginInfo.isGuest()) {
            loginTypeTextId = ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_type_baidu");
        }

        if (loginTypeTextId != 0)
            loginTypeText.setText(loginTypeTextId);

        loginFinished = false;

        // In one-key mode the change-account button is hidden and no animation runs, so nothing
        // here sets loginFinished before the delayed runnable.
        if(!oneKeyMode){
            changeAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkSettings.getInstance().setPlatform("0");
                    ActionReporter.getInstance(getAppContext()).report(new ActionData().applyEvent(EventTypes.autoLoginChangeAccount));
                    loginWithSavedAccount();
                    loginFinished = true;
                }
            });

            startLoadingAnimation();
        }
        else {
            changeAccountButton.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Unlike showLoading, this shows the change-account button and account row along with the
     * logging-in text.
     */
    public void showLoggingIn() {
        autoLoginBody.setVisibility(View.VISIBLE);
        changeAccountButton.setVisibility(View.VISIBLE);
        accountLayout.setVisibility(View.VISIBLE);
        nowLoggingText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_now_logining"));
    }


    /**
     * Setting the flag stops any pending delayed login and the dot animation; releaseTasks then
     * cancels a login already in flight.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginFinished = true;
        releaseTasks();
    }

    public void onLoginClick(){
        tryOneKeyLogin();
    }
}
