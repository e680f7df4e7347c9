/*
 * Sends back presses and activity results to the subclass's ControllerStack before the activity's
 * own handling. Subclasses supply the stack through getViewControllerManager, and
 * createViewControllerManager builds one on a full-window FrameLayout for them to return.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.baidu.platformsdk.host.ControllerStack;

/**
 * Activity that hosts SDK screens (BaseController) in a ControllerStack: back presses and
 * activity results go to the stack first. A subclass without screens returns null from
 * getViewControllerManager.
 */
public abstract class BaseActivity extends Activity {

    public abstract ControllerStack getViewControllerManager();

    /**
     * Makes the whole window the screens' container and a ControllerStack on it.
     */
    protected ControllerStack createViewControllerManager() {
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // Each call replaces the content view and makes a new stack, so screens on an earlier
        // stack stop being shown.
        return ControllerStack.create(this, container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, then the stack receives every result, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        ControllerStack manager = getViewControllerManager();
        if (manager != null) {
            manager.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        ControllerStack manager = getViewControllerManager();
        // True from the stack means it used the press; false lets the activity handle back as
        // usual.
        if (manager != null && manager.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
