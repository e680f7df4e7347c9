/*
 * Sentinel type whose private constructor allows only the shared EMPTY instance.
 */
package com.baidu.platformsdk.pay.model;

public class Placeholder {
    private Placeholder() {
    }

    public static final Placeholder EMPTY = new Placeholder();
}
