/*
 * Signs parameter maps through one stateless static method; the same map and key always give the
 * same 32-character result.
 */
package com.melvilia.gamesdk.c.utils.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名：参数按 key 排序，跳过空值和 sign，拼成 k=v&k=v&key=appKey，再取 MD5（大写十六进制）。
 */
public class SignUtil {

    public static String generateSignatureMelvilia(Map<String, ?> params, String key) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in String order, so {b=2, a=1, sign=x, c=""} with key K
        // yields a=1&b=2&key=K; a null key makes the copy throw.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            Object value = entry.getValue();
            if (value == null || value.toString().isEmpty() || "sign".equals(entry.getKey())) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(value).append('&');
        }
        sb.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X prints a negative byte as unsigned, e.g. -1 becomes FF, so 16 digest bytes
                // give 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
