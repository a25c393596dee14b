/*
 * Reads the server's JSON envelope without ever throwing. Text that cannot be parsed becomes an
 * empty object. In that case isResponseOK is false, the message is "(-1)", and the data getters
 * return empty containers.
 */
package com.melvilia.gamesdk.c.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端返回格式：{"code":200,"msg":"...","data":...}，code 为 200 表示成功
 */
public class JSONUtils {

    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static boolean isResponseOK(String response) {
        // optInt also converts a string code, so both "code":200 and "code":"200" count as
        // success.
        return parse(response).optInt("code", -1) == 200;
    }

    public static String getMessageWithCode(String response) {
        JSONObject jsonObject = parse(response);
        return jsonObject.optString("msg") + "(" + jsonObject.optInt("code", -1) + ")";
    }

    public static JSONArray formatJSONArray(String response) {
        JSONArray data = parse(response).optJSONArray("data");
        return data == null ? new JSONArray() : data;
    }

    public static JSONObject formatJSONObjectWithData(String response) {
        JSONObject data = parse(response).optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }
}
