/*
 * Static lifecycle entry points: start runs prepare and then initialize, and setup hands off to
 * the private cleanup. The method bodies shown do no work.
 */
package com.baidu.platform.ui2;

import android.content.Context;

public final class SdkLifecycleHelper {

    public static void prepare() {
    }

    public static void start(Context env) {
        prepare();
        initialize(env);
    }

    public static void setup(Context env) {
        cleanup(env);
    }

    private static void cleanup(Context env) {
    }

    public static void initialize(Context env) {
    }
}
