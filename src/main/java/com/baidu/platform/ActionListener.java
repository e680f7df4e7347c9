/*
 * A concrete class with an empty onCallback, so an instance that is not subclassed drops every
 * answer.
 */
package com.baidu.platform;

/**
 * Receives the platform layer's answers as JSON text, e.g. {"init_state":1} or
 * {"state_code":1004}.
 */
public class ActionListener {

    public void onCallback(String json) {
    }
}
