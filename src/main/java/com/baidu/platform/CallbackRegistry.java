package com.baidu.platform;

import android.util.SparseArray;

/**
 * Keeps the listeners handed to the container so an Intent can carry one as a number.
 */
public final class CallbackRegistry {

    private static final SparseArray<ActionListener> listeners = new SparseArray<>();
    private static int nextId = 1;

    private CallbackRegistry() {
    }

    /**
     * @return the id to put in the Intent, 0 for no listener
     */
    public static synchronized int register(ActionListener listener) {
        if (listener == null) {
            return 0;
        }
        int id = nextId++;
        listeners.put(id, listener);
        return id;
    }

    /**
     * Drops the listener of an id that register gave, when the container that carried it ends.
     */
    public static synchronized void unregister(int id) {
        listeners.remove(id);
    }
}
