package com.baidu.sapi2.callback.inner;

import com.baidu.sapi2.result.OneKeyLoginOptResult;

/** Stand-in for the passport SDK's phone-info preload callback (com.baidu.sapi2). */
public abstract class OneKeyLoginOptCallback {
    public abstract void onFinish(OneKeyLoginOptResult result);
}
