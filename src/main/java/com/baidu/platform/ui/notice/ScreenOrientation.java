/*
 * Answers whether the screen is landscape by asking PlatformManager, both through a lazy singleton
 * and as a base class whose isLandscape NoticeDialogManager inherits.
 */
package com.baidu.platform.ui.notice;

import com.baidu.platform.PlatformManager;

public class ScreenOrientation {
    private static volatile ScreenOrientation instance;
    private boolean enabled = false;

    /**
     * Double-checked lazy creation over the volatile instance field.
     */
    public static ScreenOrientation getInstance() {
        if (instance == null) {
            synchronized (ScreenOrientation.class) {
                if (instance == null) {
                    instance = new ScreenOrientation();
                }
            }
        }
        return instance;
    }

    /**
     * @param enabled false:禁用/true:启用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 获取当前屏幕方向
     *
     * @return true是横屏
     */
    public boolean isLandscape() {
        // Delegates directly to PlatformManager.isHorizontalScreen; the enabled flag is not
        // consulted here.
        if (PlatformManager.getInstance().isHorizontalScreen()) {
            return true;
        }
        return false;
    }
}
