/*
 * A dialog that cannot be cancelled, whose layout has a single button wired to the listener given
 * through setButtonA.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.platform.resource.ResourceUtil;

/**
 * Tells the player that the game must close; its only button runs the closing listener, and the
 * dialog cannot be dismissed otherwise.
 */
public class AppForceCloseDialog extends BaseDialog {

    private View.OnClickListener buttonAListener;

    public AppForceCloseDialog(Context context) {
        super(context);
        // The back key and outside touches do nothing, so the button is the only way out.
        setCancelable(false);
    }

    public void setButtonA(View.OnClickListener listener) {
        this.buttonAListener = listener;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_dialog_app_force_close"), null);
        // The listener is read here, on the first show, so setButtonA must be called before that.
        // The dialog closes only if the listener closes it.
        root.findViewById(ResourceUtil.getViewId(context, "btnA")).setOnClickListener(buttonAListener);
        return root;
    }
}
