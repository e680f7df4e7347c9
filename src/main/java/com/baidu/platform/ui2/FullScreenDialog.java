/*
 * Dialog that touches outside it cannot cancel. The constructor that takes a theme also extends
 * the window into display cutouts from Android P and, depending on API level, sets system UI flags
 * for an immersive full-screen look. The context-only constructor uses a style looked up by name
 * and sets no such flags.
 */
package com.baidu.platform.ui2;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.baidu.platform.resource.ResourceUtil;

public class FullScreenDialog extends Dialog {
    private View contentView;

    public FullScreenDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "bd_ad_dialog_style"));
        setCanceledOnTouchOutside(false);
    }

    public FullScreenDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            // The Lollipop branch below replaces this whole visibility value with one that also
            // includes both of these flags.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                // From Jelly Bean up to Lollipop, only the status bar is hidden. Below Jelly Bean,
                // no flags are set.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        super.setContentView(contentView);
    }

}
