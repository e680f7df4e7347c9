package com.baidu.sapi2.callback;

import com.baidu.sapi2.SapiAccount;

/** Stand-in for the passport SDK's global callback (com.baidu.sapi2). */
public abstract class GlobalCallback {
    public abstract void onNeedInitPassSdk();

    public abstract void onLoginStatusChange();

    public void onLogoutSuccess(SapiAccount account) {
    }
}
