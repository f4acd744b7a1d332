package com.sm.utils;

import java.security.MessageDigest;

/**
 * Digests for request signatures.
 */
public class SecurityUtil {

    /**
     * The MD5 of s's bytes in the given charset, as 32 lower-case hex digits.
     */
    public static String getMd5(String s, String charset) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(charset));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
