/*
 * Multiplies by the system display density and rounds to the nearest pixel. For example, 10 dp at
 * density 2.75 gives 28 px.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.res.Resources;

public class DensityUtil {

    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
