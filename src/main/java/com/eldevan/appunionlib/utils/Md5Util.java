/*
 * Hashes a UTF-8 string with MD5 into 32 lowercase hex characters.
 */
package com.eldevan.appunionlib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 计算字符串（UTF-8）的MD5值，返回小写十六进制字符串
     */
    public static String md5(String text) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masks to 0..255 because Java bytes are signed. Byte 10 becomes "0a" through the zero
            // added below, and byte -1 becomes "ff".
            int v = b & 0xff;
            if (v < 16) {
                hex.append(0);
            }
            hex.append(Integer.toHexString(v));
        }
        return hex.toString();
    }
}
