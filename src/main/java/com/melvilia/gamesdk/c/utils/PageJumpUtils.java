/*
 * Opens a URL in WebViewActivity, passing it as the EXTRA_URL extra.
 */
package com.melvilia.gamesdk.c.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvilia.gamesdk.c.webview.WebViewActivity;

public class PageJumpUtils {

    /**
     * 在 WebViewActivity 中打开 url
     */
    public static void jump(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        // Starting an activity from a non-activity context, such as the application, requires the
        // NEW_TASK flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
