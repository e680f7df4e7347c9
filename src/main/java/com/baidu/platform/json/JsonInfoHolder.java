/*
 * Hands out one shared SdkInfoJson: getBuilder goes through getInstance, which creates the holder
 * and its builder on the first call and returns the same ones afterwards.
 */
package com.baidu.platform.json;

public class JsonInfoHolder {

    private static JsonInfoHolder instance = null;
    private SdkInfoJson jsonBuilder = null;

    private JsonInfoHolder() {
        jsonBuilder = new SdkInfoJson();
    }

    public static SdkInfoJson getBuilder() {
        return getInstance().getJsonBuilder();
    }

    /**
     * Synchronized so two first callers on different threads can't each create a holder.
     */
    private static synchronized JsonInfoHolder getInstance() {
        if (instance == null) {
            instance = new JsonInfoHolder();
        }
        return instance;
    }

    private SdkInfoJson getJsonBuilder() {
        return jsonBuilder;
    }
}
