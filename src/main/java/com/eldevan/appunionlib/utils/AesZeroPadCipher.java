/*
 * AES-128/CBC helper that pads by hand instead of letting the cipher pad. encrypt adds zero bytes
 * up to a block multiple, decrypt strips trailing zero bytes, and both build the cipher through
 * init.
 */
package com.eldevan.appunionlib.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 零填充加解密，密文为 Base64。
 * key 与 iv 的 UTF-8 字节补零或截断到 16 字节；只用 JDK 类。
 * 出错时返回 ""。
 */
public class AesZeroPadCipher {
    private static final int BLOCK = 16;

    public static String encrypt(String plain, String key, String iv) {
        try {
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            // Rounds up to a multiple of 16, e.g. 20 bytes gives (20+15)/16*16 = 32; copyOf fills
            // the 12 extra bytes with zeros.
            int len = (data.length + BLOCK - 1) / BLOCK * BLOCK;
            byte[] out = init(Cipher.ENCRYPT_MODE, key, iv).doFinal(Arrays.copyOf(data, len));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String cipherText, String key, String iv) {
        try {
            // The MIME decoder ignores line breaks and other non-Base64 characters in the input.
            byte[] data = Base64.getMimeDecoder().decode(cipherText);
            byte[] plain = init(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
            int end = plain.length;
            // Removes every trailing zero byte, including any that the plaintext itself ended
            // with.
            while (end > 0 && plain[end - 1] == 0) {
                end--;
            }
            return new String(plain, 0, end, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher init(int mode, String key, String iv) throws Exception {
        // copyOf pads a short key with zeros and cuts a long one, e.g. a 3-byte key becomes those
        // 3 bytes plus 13 zeros.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), BLOCK);
        byte[] ivBytes = Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), BLOCK);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }
}
