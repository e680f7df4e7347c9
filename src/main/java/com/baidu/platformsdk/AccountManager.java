/*
 * A lazily created singleton that reads the current user from LoginManager on every call instead
 * of caching it, so its answers follow logins and logouts at once. init must run first with the
 * Application so that queryGameUpdate has a context when the caller passes null. verifyLogin hands
 * its callback to LoginManager, and the bind screen answers it later.
 */
package com.baidu.platformsdk;

import android.app.Application;
import android.content.Context;

import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.utils.DeviceIdStore;

/**
 * The logged-in account as the rest of the SDK asks for it (token, uid, name), and the account
 * services started from the game side (update check).
 */
public final class AccountManager {

    private Context context;

    private AccountManager() {
    }

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call; JVM class
     * initialisation gives exactly one instance even when first calls run at the same time.
     */
    private static class Holder {
        static final AccountManager instance = new AccountManager();
    }

    public static AccountManager getInstance() {
        return Holder.instance;
    }

    public void init(Application application) {
        // Keeps the application context rather than the Application object itself.
        this.context = application.getApplicationContext();
    }

    /**
     * The token the SDK server knows the logged-in user by; null when nobody is logged in.
     */
    public String getAccessToken(Context context) {
        return LoginManager.getInstance().getLoginUserNameValue();
    }

    public String getUid(Context context) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        // Null when nobody is logged in or the logged-in user has no credential.
        return user == null || user.getCredential() == null ? null : user.getCredential().getUid();
    }

    public String getDisplayName(Context context) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        return user == null ? null : user.getDisplayName();
    }

    /**
     * The URL schemes (apps) the SDK's web pages may open, '#'-separated, as the server's init
     * answer named them.
     */
    public String getAllowedSchemes(Context context) {
        return DeviceIdStore.getScheme(context);
    }

    /**
     * Makes sure the user holds a full account: a guest is sent to the upgrade screen (scene),
     * and the callback hears 0 once the guest account is bound; a full account answers 0 at once.
     */
    @SuppressWarnings("unchecked")
    public void verifyLogin(Context context, ICallback callback, int scene) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        // A null user is treated like a guest and is also sent to the upgrade screen.
        if (user != null && !user.isGuest()) {
            callback.onCallback(0, "", null);
            return;
        }
        // The callback is stored before the screen opens, so it is in place when the bind result
        // comes back.
        LoginManager.getInstance().setBindCallback(callback);
        VisitorBindActivity.show(context, scene);
    }

    /**
     * Asks the server whether a newer game version exists; the answer goes to the callback.
     */
    public boolean queryGameUpdate(Context context, ICallback<GameUpdateModel> callback) {
        // Falls back to the context saved by init. Without init and with a null argument,
        // checkUpdate receives null. The return value is always true; the real answer comes only
        // through the callback.
        BaiduGameApi.checkUpdate(context != null ? context : this.context, callback);
        return true;
    }
}
