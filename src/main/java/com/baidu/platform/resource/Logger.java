/*
 * Wraps android.util.Log with a fixed tag per instance. Every getLogger call makes a new instance,
 * even for a name already used.
 */
package com.baidu.platform.resource;

import android.util.Log;

/**
 * A named logger: each instance writes to the Android log under the name it was got with.
 */
public class Logger {
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void debug(String msg) {
        // String.valueOf turns a null message into the text "null", so a null message still gets
        // logged.
        Log.d(name, String.valueOf(msg));
    }

    public void info(String msg) {
        Log.i(name, String.valueOf(msg));
    }

    public void error(String msg) {
        Log.e(name, String.valueOf(msg));
    }
}
