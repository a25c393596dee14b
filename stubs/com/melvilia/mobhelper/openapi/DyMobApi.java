/*
 * Stand-in for the one-click login helper library's DyMobApi (not served by any registry here).
 * getPhoneNum does the token-for-number exchange that the real library does with its service, here
 * from the sign-in stand-in's token, and keeps a history of the numbers on the device, newest first.
 */
package com.melvilia.mobhelper.openapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DyMobApi {
    private static String appKey;

    public static void init(Context context, String key, String secret) {
        appKey = key;
    }

    public static boolean hasMobHistory(Context context) {
        return !getHistoryPhoneList(context).isEmpty();
    }

    public static List<String> getHistoryPhoneList(Context context) {
        String history = prefs(context).getString("phones", "");
        return new ArrayList<>(TextUtils.isEmpty(history) ? new ArrayList<String>() : Arrays.asList(history.split(",")));
    }

    public static void getPhoneNum(Context context, DyMobVerifyResult result, OnPhoneCallback callback) {
        if (TextUtils.isEmpty(appKey)) {
            callback.onFailure(-1, "DyMobApi is not initialised");
            return;
        }
        String phone;
        try {
            phone = new String(Base64.decode(result.getToken(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (Exception e) {
            phone = "";
        }
        if (!phone.matches("\\d{11}")) {
            callback.onFailure(-2, "invalid token");
            return;
        }
        List<String> history = getHistoryPhoneList(context);
        history.remove(phone);
        history.add(0, phone);
        prefs(context).edit().putString("phones", TextUtils.join(",", history)).apply();
        callback.onSuccess(phone);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dy_mob_history", Context.MODE_PRIVATE);
    }
}
