package com.lanvenor.stroke.common.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * description: aes工具
 */
public class AesCipher {

    private static final byte[] iv = new byte[]{0x30, 0x31, 0x30, 0x32, 0x30, 0x33, 0x30, 0x34, 0x30, 0x35, 0x30, 0x36, 0x30, 0x37, 0x30, 0x38};

    /**
     * 获取当前时间戳的16进制表示
     *
     * @return 16进制时间戳
     */
    public static String getHexTimestamp() {
        return Long.toHexString(System.currentTimeMillis());
    }

    public static byte[] encrypt(String content, String sKey, String hexTsp) throws Exception {
        return encrypt(content.getBytes("UTF-8"), sKey, hexTsp);
    }

    public static byte[] encrypt(byte[] content, String sKey, String hexTsp) throws Exception {
        return encrypt(content, sKey + hexTsp);
    }

    public static byte[] encrypt(byte[] content, String key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] md5 = digest.digest(key.getBytes("UTF-8"));
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(md5, "AES");
        Cipher cipherAES = Cipher.getInstance("AES/CFB/NoPadding");
        cipherAES.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipherAES.doFinal(content);
    }

    public static byte[] decrypt(byte[] content, String sKey, String hexTsp) throws Exception {
        return decrypt(content, sKey + hexTsp);
    }

    public static byte[] decrypt(byte[] content, String key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] md5 = digest.digest(key.getBytes("UTF-8"));
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(md5, "AES");
        Cipher cipherAES = Cipher.getInstance("AES/CFB/NoPadding");
        cipherAES.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipherAES.doFinal(content);
    }
}
