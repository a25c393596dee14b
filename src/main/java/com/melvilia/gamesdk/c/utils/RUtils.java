/*
 * Every lookup uses getIdentifier against the context's own package, so a name that does not exist
 * yields 0 rather than an exception. BaseDialog uses the layout and id lookups to load its layout
 * and views by name.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;

/**
 * 按资源名称取资源 id
 */
public class RUtils {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }
}
