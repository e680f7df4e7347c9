/*
 * Turns a fixed short name into a class in the executor package and instantiates it through its
 * public no-argument constructor.
 */
package com.calnelor.platform;

/**
 * Finds the channel's executors. A channel package ships them under fixed class names in
 * com.calnelor.platform.executor; they are created by name, so this framework needs no import of them.
 */
public class PlatformManager {
    private static final String EXECUTOR_PACKAGE = "com.calnelor.platform.executor.";

    public static PlatformSdk findPlatformExecutor() {
        return (PlatformSdk) create("PlatformExecutor");
    }

    static UserInterface findUserExecutor() {
        return (UserInterface) create("UserExecutor");
    }

    static PaymentInterface findPaymentExecutor() {
        return (PaymentInterface) create("PaymentExecutor");
    }

    /**
     * Any loading or construction failure becomes an IllegalStateException that keeps the cause.
     * The cast in the callers is outside the try, so a class of the wrong type surfaces as a
     * ClassCastException instead.
     */
    private static Object create(String name) {
        try {
            return Class.forName(EXECUTOR_PACKAGE + name).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("channel executor missing: " + EXECUTOR_PACKAGE + name, e);
        }
    }
}
