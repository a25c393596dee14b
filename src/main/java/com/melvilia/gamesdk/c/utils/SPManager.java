/*
 * Reads and writes strings in a single private shared-preferences file. setValue uses apply, so
 * the disk write happens in the background while later reads in this process see the new value at
 * once.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;

public class SPManager {
    private static final String SP_NAME = "dy_sdk_sp";

    public static String getValue(Context context, String key, String defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setValue(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
