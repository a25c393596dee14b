/*
 * Shows toasts on the SDK's application context, so no activity is needed. The code form appends
 * the code, for example (1001, "失败") shows 失败(1001). The exception form uses the network-failure
 * text.
 */
package com.melvilia.gamesdk.c.utils;

import android.widget.Toast;

import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.m.OpenApiManager;

public class ToastUtils {

    public static void showShort(String msg) {
        Toast.makeText(OpenApiManager.getInstance().getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Throwable ex) {
        showShort(HttpExceptionUtils.getExMessageWithCode(ex));
    }

    public static void showShort(int code, String msg) {
        showShort(msg + "(" + code + ")");
    }

    public static void showLong(String msg) {
        Toast.makeText(OpenApiManager.getInstance().getApplication(), msg, Toast.LENGTH_LONG).show();
    }
}
