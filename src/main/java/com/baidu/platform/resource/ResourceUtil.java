/*
 * Looks up resources by name and type in the context's own package. The id getters pass back
 * whatever getIdentifier returns, which is 0 when nothing matches.
 */
package com.baidu.platform.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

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

    public static int getDimenId(Context context, String dimenName) {
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    public static int getRawId(Context context, String rawName) {
        return context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
    }

    /** The colour value of the named colour resource. */
    public static int getColor(Context context, String colorName) {
        // An unknown name resolves to 0, which getColor rejects with Resources.NotFoundException.
        return context.getResources().getColor(
                context.getResources().getIdentifier(colorName, "color", context.getPackageName()));
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        // Uses the getDrawable overload that takes no theme.
        return context.getResources().getDrawable(drawableId);
    }

    /** The text of the named string, formatted with args when there are any. */
    public static String getString(Context context, String stringName, Object... args) {
        int id = getStringId(context, stringName);
        // With no args the plain getString is used, so a stored string containing % is not passed
        // through the formatter.
        return args.length == 0 ? context.getString(id) : context.getString(id, args);
    }
}
