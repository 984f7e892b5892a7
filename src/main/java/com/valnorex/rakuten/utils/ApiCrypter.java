/*
 * Encrypts text for API requests with AES in CBC mode, using a fixed key and IV built once per
 * instance. It also turns the resulting bytes into lowercase hex.
 */
package com.valnorex.rakuten.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * API 送信用の暗号化 (AES/CBC/PKCS5Padding)
 */
public class ApiCrypter {
    private static final String KEY = "vnx-api-key-0001";
    private static final String IV = "vnx-api-iv-00001";

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public ApiCrypter() {
        // Each string must encode to 16 bytes in UTF-8, which gives an AES-128 key and the 16-byte
        // IV that CBC needs. Any other length makes init throw.
        keySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
        ivSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking to 0–255 makes negative bytes print as two digits: -1 becomes ff, and 10
            // becomes 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
