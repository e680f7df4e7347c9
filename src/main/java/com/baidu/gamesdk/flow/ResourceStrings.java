/*
 * Returns the localized string for a resource name in the app package, or an empty string when it
 * is null.
 */
package com.baidu.gamesdk.flow;

import android.content.Context;

public class ResourceStrings {
    public static String getLocalizedString(Context context, String key) {
        String desc = context.getString(ResourceHelper.getString(context, key));

        if (desc == null) {
            return "";
        }
        return desc;
    }
}
