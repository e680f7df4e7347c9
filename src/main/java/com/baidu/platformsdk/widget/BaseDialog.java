/*
 * Abstract dialog: subclasses supply the content view and may resize the window. The constructor
 * removes the title bar, onCreate inflates the content once, and show applies the sizing again
 * after the window is visible.
 */
package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.baidu.platform.resource.ResourceUtil;

/**
 * Base of the SDK's dialogs: the content comes from onInflateView when the dialog is first
 * shown, so setters called before show() are seen there; the window is sized through
 * onScreenOrientationChanged each time the dialog shows.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Kept for subclasses, which use it to look up resources and inflate layouts.
     */
    protected Context context;

    public BaseDialog(Context context) {
        // Uses the SDK's bdp_dialog_style theme, looked up by name.
        this(context, ResourceUtil.getStyleId(context, "bdp_dialog_style"));
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Must come before setContentView, which onCreate calls later; requesting a window feature
        // after content has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract View onInflateView(LayoutInflater inflater);

    /**
     * Sets the window size for the current orientation; the default keeps the theme's size.
     */
    public void onScreenOrientationChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per dialog instance, on the first show, so changes made by setters
        // after that do not reach the views.
        View view = onInflateView(LayoutInflater.from(context));
        // A subclass that returns null leaves the dialog without content.
        if (view != null) {
            setContentView(view);
        }
    }

    @Override
    public void show() {
        super.show();
        // The window layout is reset when it is shown, so the size is applied afterwards.
        onScreenOrientationChanged();
    }
}
