/*
 * Builds a registration panel whose single button opens the SAPI horizontal web login in mode 5,
 * with this object as the ActionCallback. A 0 result from that login triggers loginWithSession,
 * which logs into the game platform with the SAPI session's bduss, username and uid. The
 * platform's answer is filtered by result code and forwarded to the SdkCallback, following the
 * same rules as BindAccountController.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.ui.dialog.AccountForbiddenHelper;
import com.baidu.platformsdk.ui.dialog.CallbackDialogListener;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.host.BaseController;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platform.resource.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

public class RegisterPhoneController implements View.OnClickListener, ActionCallback {

    private View rootView;
    private Button regButton;
    private BaseController controller;
    private Context context;
    private boolean bindFlow;
    private SdkCallback callback;

    /**
     * Inflates the view at once, so getView normally returns the existing root.
     */
    public RegisterPhoneController(BaseController baseController, boolean visibleIndication, SdkCallback sdkCallback) {
        controller = baseController;
        bindFlow = visibleIndication;
        callback = sdkCallback;
        initView();
    }

    /**
     * Shows the account-created loading text, then reads the credentials from the current SAPI
     * session. onResult calls this only after the web login reports 0, and the message argument is
     * not read.
     */
    private void loginWithSession(String message) {
        controller.showLoadingResource(ResourceUtil.getStringId(context,"bdp_dialog_loading_account_created_login"));
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        final String bduss = account.bduss;
        final String username = account.username;
        final String uid = account.uid;
        BaiduGameApi.loginWithBduss(context, username, bduss, uid, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String message, Object data) {
                controller.hideLoading();
                // Code 0, and any code other than 95 or 80030, is forwarded. Code 95 shows the
                // forbidden dialog and stops there. Code 80030 shows the select-account dialog for
                // this username and then, for example, calls callback.onResult(80030, message,
                // data). A null callback receives nothing.
                if( resultCode == 0 ) {
                    if (callback == null) {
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
                    if( callback == null ) {
                        return;
                    }
                } else {
                    if( callback == null ) {
                        return;
                    }
                }
                callback.onResult(resultCode, message, data);
            }
        });
    }

    /**
     * The button has to be found before bindClickListener attaches to it.
     */
    private void initView() {
        context = controller.getAppContext();
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "bdp_view_controller_account_visitor_bind_bd_regphone"), null);
        regButton = (Button) rootView.findViewById(
                ResourceUtil.getViewId(context, "btnReg"));
        bindClickListener();
    }

    private void bindClickListener() {
        regButton.setOnClickListener(this);
    }

    public View getView() {
        if( rootView == null ) {
            initView();
        }
        return rootView;
    }

    @Override
    public void onResult(int resultCode, String message, Object data) {
        // A 0 leads to the platform login. Other codes are logged and shown as a toast, and a null
        // message is replaced by the bdp_error_fail_login string.
        if (resultCode == 0) {
            loginWithSession("");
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

    @Override
    public void onClick(View view) {
        // Only clicks on regButton start the flow; mode 5 is passed to SapiWebActivityNew
        // unchanged.
        if( view == regButton ) {
            SapiWebActivityNew.startHorizontalScreenLogin(controller.getActivity(), 5, this);
        }
    }
}
