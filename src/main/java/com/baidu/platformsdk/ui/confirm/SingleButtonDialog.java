/*
 * Keeps the title, content and button settings in fields until onInflateView runs. That method
 * inflates the layout, copies the settings onto its views and turns off cancelling.
 * onScreenOrientationChanged fixes the window width from the screen size and lets the height wrap
 * the content. Setters called after inflation change only the fields, not the views already shown.
 */
package com.baidu.platformsdk.ui.confirm;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.OrientationUtils;
import com.baidu.platformsdk.widget.BaseDialog;

/**
 * Single-button dialog that cannot be dismissed by back or outside touch. Its text is set before
 * show(), because the views are filled only when they are inflated.
 */
public class SingleButtonDialog extends BaseDialog {

    /**
     * The views are found in the inflated layout and stay null until onInflateView has run.
     */
    private TextView titleView;

    private TextView contentView;

    private TextView buttonView;

    private String title;
    private String content;

    private String buttonText;
    private View.OnClickListener buttonListener;

    private float textSize;

    public SingleButtonDialog(Context context) {
        super(context);
    }

    /**
     * Returns this so that calls can be chained. The listener is attached only if buttonText is
     * also non-empty.
     */
    public SingleButtonDialog setButton(String buttonText, View.OnClickListener listener) {
        this.buttonText = buttonText;
        this.buttonListener = listener;
        return this;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * textSize is stored but never applied to the title view.
     */
    public void setTitle(String title, float textSize) {
        this.title = title;
        this.textSize = textSize;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        // Layout and view ids are looked up by name through ResourceUtil, so the layout must
        // contain views named txtTitle, txtContent and btnA.
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_dialog_sure"), null);
        titleView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "txtTitle"));
        contentView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "txtContent"));
        buttonView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "btnA"));

        // An empty title or content keeps the layout's default text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            // Phone numbers in the content become tappable links.
            contentView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            contentView.setText(content);
        }

        // The button is made visible only when both text and listener are set; otherwise the
        // layout's own visibility stays.
        if (!TextUtils.isEmpty(buttonText) && buttonListener != null) {
            buttonView.setText(buttonText);
            buttonView.setOnClickListener(buttonListener);
            buttonView.setVisibility(View.VISIBLE);
        }

        // The dialog closes only through its button's listener.
        setCancelable(false);

        return rootView;
    }

    @Override
    public void onScreenOrientationChanged() {
        // Width is the screen's short side minus 25 dp on each side. E.g. a 1080 px wide portrait
        // screen at 3x density gives 1080 - 150 = 930.
        int orientation = OrientationUtils.getOrientation(context);
        // 25 dp converted to pixels for the device's density.
        int padding = OrientationUtils.dpToPx(context, 25);
        int screenWidth = 0;
        if (orientation == 0) {
            screenWidth = OrientationUtils.getScreenWidth(context);
            screenWidth -= 2 * padding;
        } else if (orientation == 1) {
            screenWidth = OrientationUtils.getScreenHeight(context);
            screenWidth -= 2 * padding;
        }

        // Only the width is fixed here, and it depends on the orientation, so it is set again
        // whenever the orientation changes.
        getWindow().setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
