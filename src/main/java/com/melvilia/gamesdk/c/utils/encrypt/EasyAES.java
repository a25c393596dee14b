/*
 * Encrypts text with AES-CBC using a key and IV fixed at construction, returning Base64 text from
 * encrypt.
 */
package com.melvilia.gamesdk.c.utils.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding。密钥取 key 的 UTF-8 字节，按 bits/8 截断或补 0；结果为 Base64 文本。
 */
public class EasyAES {
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public EasyAES(String key, int bits, String iv) {
        // bits=128 keeps the first 16 UTF-8 bytes of key and zero-fills a shorter key; a bits
        // value other than 128, 192 or 256 yields a key length AES rejects.
        keySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), bits / 8), "AES");
        // For CBC these bytes must total 16, otherwise init throws and encrypt rethrows it as
        // IllegalStateException.
        ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    }

    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
