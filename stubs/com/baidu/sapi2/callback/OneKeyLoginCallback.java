/*
 * All five hooks do nothing unless a subclass overrides them.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.OneKeyLoginResult;

/** Stand-in for the passport SDK's one-key login callback (com.baidu.sapi2). */
public abstract class OneKeyLoginCallback {
    public void available(OneKeyLoginResult result) {
    }

    public void unAvailable(OneKeyLoginResult result) {
    }

    public void onSuccess(OneKeyLoginResult result) {
    }

    public void onFail(OneKeyLoginResult result) {
    }

    public void onGuideProcess(OneKeyLoginResult result) {
    }
}
