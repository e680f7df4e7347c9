/*
 * Decides whether a user may go on. When the pay setting is on and the user has no BDUSS and
 * auto-login off, it reports the user's credential with the current server time to LoginManager
 * and refuses. Every other case, including a null user, is allowed.
 */
package com.baidu.platformsdk.realname;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.protocol.SdkSettings;
import com.baidu.platformsdk.protocol.ServerClock;

public class RealNameGuard {

    public static boolean isLoginAllowed(Context activity, AutoLoginInfo userInfo) {
        boolean isLoginCheck = SdkSettings.getInstance().isPayEnabled() && userInfo != null
                && (TextUtils.isEmpty(userInfo.getBduss())
                && !userInfo.isAutoLoginEnabled());

        if (isLoginCheck) {
            LoginManager.getInstance().reportLogin(activity, userInfo.getCredential(),
                    ServerClock.currentTime());
            return false;
        }

        return true;
    }
}
