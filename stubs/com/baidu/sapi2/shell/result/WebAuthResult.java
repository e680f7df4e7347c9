package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;

/** Stand-in for the passport SDK's web login result (com.baidu.sapi2). */
public class WebAuthResult extends SapiResult {
}
