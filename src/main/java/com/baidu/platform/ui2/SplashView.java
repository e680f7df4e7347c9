/*
 * Full-screen splash view. On construction it inflates a landscape or portrait splash layout,
 * chosen by the current orientation, into a vertical LinearLayout that fills this view, keeps its
 * image view, and records a tracking event. reset and onDetachedFromWindow release the held
 * bitmap, and detaching also cancels any pending load task.
 */
package com.baidu.platform.ui2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platform.statistics.StatisticsTracker;

public class SplashView extends RelativeLayout {

    private Bitmap bitmap;

    private LinearLayout container;

    private RelativeLayout.LayoutParams layoutParams;

    private AsyncTask<Void, Void, Bitmap> loadTask;

    private View splashLayout;
    private ImageView splashImage;

    private Context context;

    public SplashView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container = createContainer();
        addView(container, layoutParams);
        setGravity(Gravity.CENTER);
        // Orientation is read only once, here, so after a rotation the layout chosen now stays
        // until the view is rebuilt.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Inflated with a null root, so layout attributes on the layout's root element are not
            // applied. The addView below gives it default LinearLayout parameters.
            splashLayout = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(context, "bd_splash_layout_land"), null);
        } else {
            splashLayout = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(context, "bd_splash_layout_port"), null);
        }
        splashImage = (ImageView) splashLayout.findViewById(ResourceUtil.getViewId(context, "iv_splash"));
        container.addView(splashLayout);
        StatisticsTracker.getInstance().trackEvent("76");
    }

    private LinearLayout createContainer() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    public void reset() {
        removeAllViews();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    protected void onDetachedFromWindow() {
        if (loadTask != null) {
            // Cancelled with interruption allowed before the bitmap is recycled. The reference is
            // then dropped so a later detach does not cancel it again.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDetachedFromWindow();
    }

}
