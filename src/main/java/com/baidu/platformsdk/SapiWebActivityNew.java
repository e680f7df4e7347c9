/*
 * Runs a phone number plus SMS code sign-in through the passport account service and reports the
 * outcome to one ActionCallback. The static starter stores the callback and launches the screen,
 * and onCreate takes it into the instance. The get-code button calls getDynamicPwd and shows every
 * outcome in the error line. The submit button calls dynamicPwdLogin, and only its success ends
 * the screen. Success, back and the close button all end in finishWithResult, which hands the
 * callback at most one result.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.login.ActionCallback;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The passport's own sign-in screen (phone and SMS code), for the modes 4 (sign in / verify),
 * 5 (register by phone) and 8 (bind a passport account to a guest). On success the passport
 * session holds the account and the callback gets 0; leaving the screen gives -1002.
 */
public class SapiWebActivityNew extends Activity {

    /**
     * Carries the callback from the static starter to the new instance, since an Intent cannot
     * carry it. Only one can wait at a time: a second start before onCreate replaces the first.
     */
    private static ActionCallback pendingCallback;

    private ActionCallback callback;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView errorText;

    public static void startHorizontalScreenLogin(Activity activity, int mode, ActionCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(activity, SapiWebActivityNew.class);
        intent.putExtra("mode", mode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken and cleared at once, so a later launch cannot pick up this caller's callback.
        callback = pendingCallback;
        pendingCallback = null;
        setContentView(ResourceUtil.getLayoutId(this, "bdp_view_sapi_web_login"));
        TextView title = (TextView) findViewById(ResourceUtil.getViewId(this, "txtTitle"));
        phoneInput = (EditText) findViewById(ResourceUtil.getViewId(this, "edtPhoneNo"));
        codeInput = (EditText) findViewById(ResourceUtil.getViewId(this, "edtVerifycode"));
        errorText = (TextView) findViewById(ResourceUtil.getViewId(this, "txtError"));
        // With no "mode" extra the screen acts as mode 4.
        int mode = getIntent().getIntExtra("mode", 4);
        // 5 picks the register title, 8 the bind title, and every other mode, 4 included, the
        // login title; mode changes nothing else on this screen.
        title.setText(ResourceUtil.getStringId(this, mode == 5 ? "bdp_sapi_title_register"
                : mode == 8 ? "bdp_sapi_title_bind" : "bdp_sapi_title_login"));

        findViewById(ResourceUtil.getViewId(this, "btnGetVerifycode")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(ResourceUtil.getViewId(this, "btnSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(ResourceUtil.getViewId(this, "imgClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Asks the service to text a code to the typed number, with skipreg "0" as the only extra
     * parameter. Success puts a "code sent to" line with that number into the error text. Failure
     * and a captcha demand show the server's message instead. The screen stays open in every case.
     */
    private void sendCode() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("skipreg", "0");
        SapiAccountManager.getInstance().getAccountService().getDynamicPwd(new GetDynamicPwdCallback() {
            @Override
            public void onSuccess(GetDynamicPwdResult result) {
                errorText.setText(ResourceUtil.getString(SapiWebActivityNew.this, "bd_phone_code_send_to",
                        phoneInput.getText().toString()));
            }

            @Override
            public void onFailure(GetDynamicPwdResult result) {
                errorText.setText(result.getResultMsg());
            }

            @Override
            public void onCaptchaRequired(GetDynamicPwdResult result) {
                errorText.setText(result.getResultMsg());
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        }, phoneInput.getText().toString(), null, params);
    }

    /**
     * Sends the typed phone and code. Only onSuccess ends the screen, with result 0 and an empty
     * message. A failure shows a fixed wrong-code text and leaves the screen open so the user can
     * try again.
     */
    private void signIn() {
        SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(new DynamicPwdLoginCallback() {
            @Override
            public void onSuccess(DynamicPwdLoginResult result) {
                finishWithResult(0, "");
            }

            @Override
            public void onFailure(DynamicPwdLoginResult result) {
                errorText.setText(ResourceUtil.getStringId(SapiWebActivityNew.this, "bd_phone_code_error"));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        }, phoneInput.getText().toString(), codeInput.getText().toString(), null);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; finishWithResult closes the screen itself. The close image routes
        // here too, so both report -1002 with the cancel text.
        finishWithResult(-1002, ResourceUtil.getString(this, "bdp_passport_login_cancel"));
    }

    /**
     * Clears the callback before calling it, so a second call, for example back pressed after
     * success, finishes quietly and the caller gets exactly one result. finish() runs first, and a
     * null callback only closes the screen.
     */
    private void finishWithResult(int code, String message) {
        ActionCallback target = callback;
        callback = null;
        finish();
        if (target != null) {
            target.onResult(code, message, null);
        }
    }
}
