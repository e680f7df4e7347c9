/*
 * Sends the unread count as an app-wide broadcast that any receiver registered for that action can
 * pick up. Nothing is sent while PlatformManager has no context, and the count is not kept for
 * later.
 */
package com.baidu.platform;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the float icon the number of unread messages (FloatWindow.MessageReceiver).
 */
public final class UnreadNotifier {

    private UnreadNotifier() {
    }

    public static void updateUnread(int count) {
        Context context = PlatformManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent("com.baidu.ACTION_MESSAGE_REFRESH");
        intent.putExtra("unreadCount", count);
        context.sendBroadcast(intent);
    }
}
