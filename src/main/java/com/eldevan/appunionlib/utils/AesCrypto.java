/*
 * Encrypts strings for local storage with AES-128 in CBC mode. The key is the first 16 bytes of
 * the SHA-256 hash of the key string. encrypt and decrypt share cipher for setup and turn any
 * exception into an empty string.
 */
package com.eldevan.appunionlib.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地缓存加解密：AES/CBC/PKCS5Padding，密钥为 key 的 SHA-256 前 16 字节，
 * 随机 IV 放在密文前面，整体 Base64。解密失败（空串、非本类密文）返回 ""。
 */
public class AesCrypto {
    private static final int IV_LEN = 16;

    public static String encrypt(String plain, String key) {
        try {
            // A fresh random IV on each call makes equal plaintexts give different ciphertexts;
            // decrypt reads the IV back from the first 16 bytes.
            byte[] iv = new byte[IV_LEN];
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // copyOf grows the IV array to the full length and the body fills the rest. For
            // example, "abc" pads to one 16-byte block, giving 32 bytes and 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LEN + body.length);
            System.arraycopy(body, 0, out, IV_LEN, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String cipherText, String key) {
        try {
            byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
            // Real output holds the IV plus at least one padded block, so 16 bytes or fewer can't
            // have come from encrypt.
            if (data.length <= IV_LEN) return "";
            byte[] iv = Arrays.copyOf(data, IV_LEN);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, IV_LEN, data.length - IV_LEN);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
