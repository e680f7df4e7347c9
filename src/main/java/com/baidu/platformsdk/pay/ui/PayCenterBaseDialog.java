/*
 * Base for the pay-center pop-up dialogs. The constructor applies a themed full-screen window. The
 * first show runs onCreate, which asks the subclass for its content view, installs it with a
 * rounded white background and makes the dialog non-cancelable. Every show then resizes the window
 * through adjustSize, and the subclass's isFullWidth picks which width rule it uses.
 */
package com.baidu.platformsdk.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.OrientationUtils;

public abstract class PayCenterBaseDialog extends Dialog implements View.OnClickListener {

    protected Context context;
    protected Handler handler;

    public PayCenterBaseDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "bdp_dialog_style"));

        this.context = context;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Work posted to this handler runs on the context's main thread, whatever thread
        // constructs the dialog.
        handler = new Handler(context.getMainLooper());
    }

    protected abstract View createContentView(LayoutInflater inflater);

    private void setupWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The subclass builds and binds its views here, and onContentViewCreated sees them before
        // they are attached to the dialog.
        View contentView = this.createContentView(inflater);
        this.onContentViewCreated(contentView);
        this.setContentView(contentView);
        getWindow().setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "bdp_bg_white_round")));
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        setCancelable(false);
    }

    protected void onContentViewCreated(View contentView) {
    }

    @Override
    public void onClick(View view) {
    }

    protected abstract boolean isFullWidth();

    public int adjustSize() {
        int orientation = OrientationUtils.getOrientation(context);

        int paddingDp = 11;
        int padding = OrientationUtils.dpToPx(context, paddingDp);

        int width = 0;
        // Example for orientation 1, with a screen height of 700px and 11dp = 22px of padding:
        // (700 - 44) * 1.15 = 754.4, truncated to 754px.
        if (orientation == 1) {
            width = (int)((OrientationUtils.getScreenHeight(context) - 2 * padding) * 1.15f);
        }
        else if (orientation == 0) {
            width = OrientationUtils.getScreenWidth(context) - 2 * padding;
        }
        // When this returns true, the width computed above is discarded.
        if (isFullWidth()) {
            // fixed width of 278dp
            getWindow().setLayout(
                    OrientationUtils.dpToPx(context, 278), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        else {
            getWindow().setLayout(
                    width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return orientation;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // setCancelable(false) in setupWindow keeps the superclass call from closing the dialog on
        // back, so this call is what dismisses it.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setupWindow();
    }

    @Override
    public void show() {
        super.show();

        // Sizing follows super.show() because the first show is what runs onCreate and installs
        // the content.
        adjustSize();
    }

}
