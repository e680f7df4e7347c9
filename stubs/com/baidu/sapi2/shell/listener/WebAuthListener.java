package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.shell.result.WebAuthResult;

/** Stand-in for the passport SDK's web login listener (com.baidu.sapi2). */
public abstract class WebAuthListener {
    public abstract void onSuccess(WebAuthResult result);

    public abstract void onFailure(WebAuthResult result);

    public void beforeSuccess(SapiAccount account) {
    }
}
