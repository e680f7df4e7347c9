package com.baidu.platform.resource;

import android.content.Context;

public class ResourceUtil {

    /**
     * Each lookup returns 0 when the name is not found in the app package.
     */
    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    /**
     * Uses the context's package name, so resources must be in the host app.
     */
    public static int getStringId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getViewId(Context context, String viewName) {
        return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
    }
}
