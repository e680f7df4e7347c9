/*
 * Receives the outcome of an SSO login: the parsed JSON object on success, or a bare failure
 * signal.
 */
package com.baidu.platformsdk.login;

import org.json.JSONObject;

public interface LoginCallback {
    public void onSuccess(final JSONObject result);
    public void onFailure();
}
