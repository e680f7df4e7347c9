/*
 * Builds an embeddable panel with three buttons that start a Baidu web login, a WeChat login or a
 * QQ login. Each button only starts its flow from an AuthCallback run by BaiduGameApi.startTask.
 * All three flows report back into this object's onResult as an ActionCallback. A 0 there triggers
 * loginWithSession, which logs into the game platform with the current SAPI session and forwards
 * the filtered outcome to the SdkCallback. A loading overlay is shown before each asynchronous
 * step and hidden in its callbacks.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.AuthCallback;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.ui.dialog.AccountForbiddenHelper;
import com.baidu.platformsdk.ui.dialog.CallbackDialogListener;
import com.baidu.platformsdk.host.BaseController;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platform.resource.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

/**
 * Serves as the touch listener of the Baidu login button and as the ActionCallback that the web
 * and third-party login flows report to.
 */
public class BindAccountController implements View.OnTouchListener, ActionCallback {

    /**
     * Host controller that supplies the activity, the app context and the loading overlay used
     * throughout.
     */
    private BaseController controller;
    private boolean isBindFlow;
    private int mode;
    /**
     * Receives the final platform-login result. It may be null, in which case results are dropped
     * after the loading overlay is hidden.
     */
    private SdkCallback resultCallback;

    private LinearLayout loginButton;
    private LinearLayout wxLoginButton;
    private LinearLayout qqLoginButton;

    private View rootView;
    private Context context;

    /**
     * Builds the view immediately, so getView normally returns the root that is already inflated.
     */
    public BindAccountController(BaseController baseController, boolean visibleIndication, SdkCallback sdkCallback) {
        controller = baseController;
        isBindFlow = visibleIndication;
        resultCallback = sdkCallback;
        mode = 1;
        initView();
    }

    private void bindClickListeners() {
        loginButton.setOnTouchListener(this);
        // One listener is shared by all three buttons; inside onInit it picks the flow by
        // comparing the clicked view's identity against the cached buttons.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The chosen login starts in onInit, while onResult only shows its message as a
                // toast; both paths hide the loading overlay that the click showed.
                AuthCallback callback = new AuthCallback(context) {
                    @Override
                    protected void onInit(Context context) {
                        if( view == loginButton ) {
                            startBaiduLogin();
                        } else if( view == wxLoginButton ) {
                            ThirdPartyLoginFlow flow = new ThirdPartyLoginFlow(controller, BindAccountController.this);
                            flow.loginWithWeixin(2);
                        } else if( view == qqLoginButton ) {
                            ThirdPartyLoginFlow flow = new ThirdPartyLoginFlow(controller, BindAccountController.this);
                            flow.loginWithQQ(2);
                        }
                        // Hidden right after the flow is launched; that flow's own outcome arrives
                        // later through this class's onResult.
                        controller.hideLoading();
                    }

                    @Override
                    protected void onResult(Context context, int resultCode, String message) {
                        ToastUtils.showShort(context, message);
                        controller.hideLoading();
                    }
                };
                // Shown before startTask so that progress is visible while the task runs.
                controller.showLoading(null);
                BaiduGameApi.startTask(context, callback);
            }
        };
        loginButton.setOnClickListener(listener);
        wxLoginButton.setOnClickListener(listener);
        qqLoginButton.setOnClickListener(listener);

        enableButton();
    }

    private void startBaiduLogin() {
        // Passes this object as the ActionCallback, so the web login's outcome comes back to
        // onResult below.
        SapiWebActivityNew.startHorizontalScreenLogin(controller.getActivity(), 8, this);
    }

    private void loginWithSession() {
        // Needs a live SAPI session. With none, a failure toast is shown and the method returns
        // without calling the platform.
        controller.showLoadingResource(ResourceUtil.getStringId(controller.getAppContext(), "bdp_dialog_loading_login"));
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        if( account == null ) {
            String errorNoLogin = controller.getActivity().getString(
                    ResourceUtil.getStringId(controller.getActivity(),
                            "bdp_error_fail_login"));
            ToastUtils.showShort(controller.getAppContext(), errorNoLogin);
            return;
        }
        final String bduss = account.bduss;
        final String username = account.username;
        final String uid = account.uid;
        BaiduGameApi.loginWithBduss(controller.getAppContext(), username, bduss, uid, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String message, Object data) {
                controller.hideLoading();

                // Code 0, and any code other than 95 or 80030, is forwarded unchanged to
                // resultCallback. Code 95 opens the AccountForbiddenHelper dialog and is not
                // forwarded. Code 80030 opens the select-account forbidden dialog for this
                // username and is still forwarded. When resultCallback is null, nothing is
                // forwarded.
                if( resultCode == 0 ) {
                    if (resultCallback == null) {
                        return;
                    }
                } else if( resultCode == 95 ) {
                    AccountForbiddenHelper.show(controller.getActivity(), message, new CallbackDialogListener() {
                        @Override
                        public void onCallback() {

                        }
                    });
                    return;
                } else if( resultCode == 80030 ) {
                    SelectAccountLoginController.showAccountForbiddenDialog(controller.getActivity(), username);
                    if( resultCallback == null ) {
                        return;
                    }
                } else {
                    if( resultCallback == null ) {
                        return;
                    }
                }
                resultCallback.onResult(resultCode, message, data);
            }
        });
    }

    private void enableButton() {
        loginButton.setEnabled(true);
    }

    /**
     * Inflates the layout and finds the three buttons by resource name before bindClickListeners
     * runs, because that method dereferences all three.
     */
    protected final void initView() {
        context = controller.getAppContext();
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "bdp_view_controller_account_visitor_bind_bd_account"), null);
        loginButton = (LinearLayout) rootView.findViewById(
                ResourceUtil.getViewId(context, "btnLogin"));
        wxLoginButton = (LinearLayout) rootView.findViewById(
                ResourceUtil.getViewId(context, "btnOtherLoginWx"));
        qqLoginButton = (LinearLayout) rootView.findViewById(
                ResourceUtil.getViewId(context, "btnOtherLoginQQ"));
        bindClickListeners();
    }

    @Override
    public void onResult(int resultCode, String message, Object data) {
        // A 0 from any login flow is followed by the platform login with the session. Any other
        // code only logs and shows a toast; for example, a failure with a null message shows the
        // bdp_error_fail_login string.
        if (resultCode == 0) {
            loginWithSession();
        } else {
            Logger.warn("BaiduPlatformSDK", "pass login fail");
            if (message == null) {
                message = controller.getActivity().getString(
                        ResourceUtil.getStringId(controller.getActivity(),
                                "bdp_error_fail_login"));
            }
            ToastUtils.showShort(controller.getAppContext(), message);
        }
    }

    public View getView() {
        // Rebuilds the view only when rootView is null; the constructor already built it, so this
        // normally returns the existing instance.
        if( rootView == null ) {
            initView();
        }
        return rootView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so the click listener on the login button
        // still fires.
        return false;
    }
}
