package com.sm.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with the key and IV bytes as given; cipher text in Base64.
 * A key that is not 16, 24 or 32 bytes long is refused with an exception.
 */
public class AESUtils {

    public static String encrypt(String content, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"), new IvParameterSpec(iv.getBytes("utf-8")));
        return Base64.encodeToString(cipher.doFinal(content.getBytes("utf-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String content, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"), new IvParameterSpec(iv.getBytes("utf-8")));
        return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), "utf-8");
    }

    /**
     * encrypt(content, key, iv) with the app's IV "0102030405060708" (the one its other callers give).
     */
    public static String encrypt(String key, String content) throws Exception {
        return encrypt(content, key, "0102030405060708");
    }
}
