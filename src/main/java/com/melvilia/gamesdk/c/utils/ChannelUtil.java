/*
 * The channel is the application's dy-channel meta-data, or empty when it is absent.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;

public class ChannelUtil {

    public static String getMelviLiaSdkChannel(Context context) {
        return CommonUtils.getAppMetaData(context, "dy-channel");
    }
}
