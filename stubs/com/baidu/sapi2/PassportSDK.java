package com.baidu.sapi2;

import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.dto.WebSocialLoginDTO;
import com.baidu.sapi2.result.OneKeyLoginResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sapi2.utils.enums.SocialType;

/**
 * Stand-in for the passport SDK's login pages (com.baidu.sapi2.PassportSDK). One-key login signs in
 * the SIM's number when the game hands back a sign the carrier issued (see SapiAccountManager).
 * Third-party login stands in for the WeChat / QQ app: when that app is installed on the device
 * it authorises its user on this device, who gets (or reuses) a passport account of their own.
 */
public class PassportSDK {

    private static final PassportSDK INSTANCE = new PassportSDK();

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public void loadOneKeyLogin(Context context, String sign, OneKeyLoginCallback callback) {
        SapiAccountManager manager = SapiAccountManager.getInstance();
        String phone = manager.takeOneKeyPhone(sign);
        OneKeyLoginResult result = new OneKeyLoginResult();
        if (phone == null) {
            result.setResultCode(-105);
            result.setResultMsg("sign is not valid");
            callback.onFail(result);
            return;
        }
        manager.signIn(phone);
        result.setResultCode(0);
        callback.onSuccess(result);
    }

    public void loadThirdPartyLogin(WebAuthListener listener, WebSocialLoginDTO dto) {
        loadThirdPartyLogin(listener, dto.socialType);
    }

    public void loadThirdPartyLogin(WebAuthListener listener, SocialType type) {
        SapiAccountManager manager = SapiAccountManager.getInstance();
        Context context = manager.context();
        WebAuthResult result = new WebAuthResult();
        try {
            context.getPackageManager().getPackageInfo(type.getAppPackage(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            result.setResultCode(-3);
            result.setResultMsg(type.getAppPackage() + " is not installed");
            listener.onFailure(result);
            return;
        }
        String socialUser = type.name().toLowerCase() + "_" + SapiUtils.getClientId(context).substring(0, 12);
        SapiAccount account = manager.signIn(socialUser);
        listener.beforeSuccess(account);
        result.setResultCode(0);
        listener.onSuccess(result);
    }
}
