/*
 * Keeps three listener slots, filled from different places, and sends every dispatched JSON to all
 * of them.
 */
package com.baidu.platform;

/**
 * Hands a state JSON raised inside the platform (float window, web pages, dialogs) to the
 * listeners the game side registered: the one of the open container page, the SDK callback
 * (PlatformSdk.setCallback) and the session state listener (PlatformSdk.setStateListener). Each
 * listener picks the state codes it knows.
 */
public final class ActionDispatcher {

    /**
     * One listener per slot; setting a slot replaces what was there, and null empties it.
     */
    private static ActionListener actionListener;
    private static ActionListener callback;
    private static ActionListener stateListener;

    private ActionDispatcher() {
    }

    public static void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    static void setCallback(ActionListener listener) {
        callback = listener;
    }

    static void setStateListener(ActionListener listener) {
        stateListener = listener;
    }

    public static void dispatch(String json) {
        // The order is fixed: the container page's listener first, then the SDK callback, then the
        // state listener. All three get the same text.
        ActionListener[] targets = {actionListener, callback, stateListener};
        for (ActionListener target : targets) {
            if (target != null) {
                target.onCallback(json);
            }
        }
    }
}
