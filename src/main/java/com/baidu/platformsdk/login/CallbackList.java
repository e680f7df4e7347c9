/*
 * Holds SsoLogin entries. dispose sets the disposed flag, cancels each entry in list order and
 * then empties the list, so a repeat call finds nothing to cancel.
 */
package com.baidu.platformsdk.login;

import java.util.ArrayList;
import java.util.List;

public class CallbackList {

    private List<SsoLogin> callbacks = new ArrayList<SsoLogin>();
    private boolean disposed;

    public void dispose() {
        this.disposed = true;
        int i = 0;
        while (i < callbacks.size()) {
            callbacks.get(i).cancel();
            i++;
        }
        callbacks.clear();
    }
}
