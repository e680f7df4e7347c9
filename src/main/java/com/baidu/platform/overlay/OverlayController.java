/*
 * Answers ResultListener calls for the overlay: initialization reports result 1 at once, and view
 * codes are turned into container views through PlatformManager.
 */
package com.baidu.platform.overlay;

import android.content.Context;

import com.baidu.platform.ActionListener;
import com.baidu.platform.InitListener;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.callback.ResultListener;
import com.baidu.platform.container.EventType;
import com.baidu.platform.container.ViewType;

public class OverlayController implements ResultListener {

    @Override
    public void handle(Context context, InitListener listener) {
        listener.onInitResult(1);
    }

    public void handleEvent(ViewType viewType, EventType eventType, Object data, int extra) {
        switch (eventType.ordinal()) {
            default:
                return;
        }
    }

    /**
     * 10001 opens the float view and 10002 the announcement view, both with null data. Any other
     * code does nothing, and the listener is never called.
     */
    public void handleViewCode(int code, ActionListener listener) {
        switch (code) {
            case 10001:
                PlatformManager.getInstance().getContainerManager().showView(ViewType.VT_FloatView, null);
                return;
            case 10002:
                PlatformManager.getInstance().getContainerManager().showView(ViewType.VT_AnnounceView, null);
                return;
            default:
                return;
        }
    }
}
