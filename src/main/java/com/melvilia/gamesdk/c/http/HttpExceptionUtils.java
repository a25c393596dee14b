/*
 * Wraps an exception's message in a fixed network-failure text. A null exception gives empty
 * parentheses.
 */
package com.melvilia.gamesdk.c.http;

public class HttpExceptionUtils {

    public static String getExMessageWithCode(Throwable ex) {
        return "网络请求失败(" + (ex == null ? "" : ex.getMessage()) + ")";
    }
}
