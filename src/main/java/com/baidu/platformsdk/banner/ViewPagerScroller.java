/*
 * Scroller that forces one fixed duration on every scroll. It is placed into a ViewPager by
 * replacing the pager's private scroller field through reflection. If that fails, the error is
 * printed and the pager keeps its own scroller.
 */
package com.baidu.platformsdk.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/** ViewPager 滚动类 */
class ViewPagerScroller extends Scroller {
    private int duration = 800; //滚动时长，值越小滚动越快

    ViewPagerScroller(Context context) {
        super(context);
    }

    /**
     * 注入滚动类，控制ViewPager滚动速度
     */
    void injectScroller(ViewPager viewPager, int durationMillis) {
        this.duration = durationMillis;

        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is ignored, so ViewPager's own timing is replaced by the
        // configured one.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
