/*
 * Sends form-encoded HTTP requests to the host held by OpenApiManager and hands back the body or
 * the error on the main thread. post and get both go through request, which encodes the
 * parameters, runs the connection on a shared thread pool, and posts the outcome to a main-looper
 * Handler. The returned Cancelable sets a flag that the posted runnable checks. A cancelled
 * request therefore reports nothing, even if its response has already arrived.
 */
package com.melvilia.gamesdk.c.http;

import android.os.Handler;
import android.os.Looper;

import com.melvilia.gamesdk.c.http.xutils.common.Callback;
import com.melvilia.gamesdk.m.OpenApiManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 向 OpenApiManager.changeHost 设置的服务器发请求：后台线程执行，回调回到主线程；非 2xx 走 onError。
 */
public class Request {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Callback.Cancelable post(Map<String, String> params, String path, RequestCallback callback) {
        return request("POST", params, path, callback);
    }

    public static Callback.Cancelable get(Map<String, String> params, String path, RequestCallback callback) {
        return request("GET", params, path, callback);
    }

    public static Callback.Cancelable requestGet(Map<String, String> params, String path, RequestCallback callback) {
        return get(params, path, callback);
    }

    private static Callback.Cancelable request(final String method, Map<String, String> params, String path,
                                               final RequestCallback callback) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are skipped rather than sent empty. For example, {a=1, b=null} encodes
            // as a=1.
            if (entry.getValue() != null) {
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
            }
        }
        // The same encoded string serves as the POST body. For GET it is appended to the URL
        // instead.
        final byte[] body = query.toString().getBytes(StandardCharsets.UTF_8);
        final String url = OpenApiManager.getInstance().getHost() + path
                + ("GET".equals(method) && query.length() > 0 ? "?" + query : "");
        final Handler handler = new Handler(Looper.getMainLooper());
        // A one-element array gives the anonymous classes a mutable flag they can all share.
        final boolean[] cancelled = new boolean[1];
        final Future<?> future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Throwable error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod(method);
                    if ("POST".equals(method)) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    int code = conn.getResponseCode();
                    // Any status outside 200 to 299 becomes an IOException such as "HTTP 404",
                    // which ends in onError.
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code);
                    }
                    result = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                } catch (Throwable e) {
                    error = e;
                }
                final String response = result;
                final Throwable ex = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery time, so a cancel made before
                        // this runnable runs suppresses both callbacks.
                        if (cancelled[0] || callback == null) {
                            return;
                        }
                        if (ex != null) {
                            callback.onError(ex, false);
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                });
            }
        });
        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                cancelled[0] = true;
                // Interrupts the worker if it is still running. The flag, not the interrupt, is
                // what stops delivery.
                future.cancel(true);
            }

            @Override
            public boolean isCancelled() {
                return cancelled[0];
            }
        };
    }
}
