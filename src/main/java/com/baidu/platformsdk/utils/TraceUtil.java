/*
 * Makes a random UUID and strips its dashes, giving 32 lowercase hex characters per call; the
 * context is not read.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

import java.util.UUID;

/**
 * A fresh id for each request, sent as the traceId header so one call can be followed through
 * the server's logs.
 */
public class TraceUtil {

    public static String getTraceId(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
