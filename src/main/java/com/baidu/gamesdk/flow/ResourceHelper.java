/*
 * Looks up Android resource IDs by name in the app's own package. The int getters call
 * Resources.getIdentifier for the given type, which returns 0 when no such resource exists.
 * Styleable entries are read by reflection from the nested classes of the package's generated R
 * class, because getIdentifier cannot return them as arrays.
 */
package com.baidu.gamesdk.flow;

import android.content.Context;

import java.lang.reflect.Field;

public final class ResourceHelper {
    public static final int getId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    private static int identity(String name, String type, int id) {
        return id;
    }

    /**
     * Matches a nested class by simple name, e.g. R.styleable for "styleable", then a public
     * static field by exact name. Any reflection failure or no match yields null.
     */
    private static Object findResourceField(Context ctx, String name, String resourceType) {
        String baseClass = ctx.getPackageName() + ".R";
        try {
            Class<?> clazz = Class.forName(baseClass);
            for (Class<?> nested : clazz.getClasses()) {
                if (nested.getSimpleName().equals(resourceType)) {
                    for (Field field : nested.getFields()) {
                        String str = field.getName();
                        if (str.equals(name)) {
                            System.out.println(str);
                            return field.get(null);
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getString(Context context, String name) {
        return getResourceId(context, name, "string");

    }

    private static int getResourceId(Context context, String name, String type) {
        int identy = context.getResources().getIdentifier(name, type, context.getPackageName());
        return identity(name, type, identy);
    }

    public static int getDrawable(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getLayout(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getAnim(Context context, String name) {
        return getResourceId(context, name, "anim");
    }

    public static int[] getStyleableArray(Context context, String name) {
        return (int[]) findResourceField(context, name, "styleable");
    }

    /**
     * When the name is not found, the null result throws NullPointerException on unboxing to int.
     */
    public static int getStyleable(Context context, String name) {
        return (Integer) findResourceField(context, name, "styleable");
    }
}
