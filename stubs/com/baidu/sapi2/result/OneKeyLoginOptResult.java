package com.baidu.sapi2.result;

/** Stand-in for the passport SDK's phone-info preload result (com.baidu.sapi2). */
public class OneKeyLoginOptResult extends SapiResult {
}
