/*
 * One shared instance holds the app key, and encrypt and decrypt pass each body to AesCipher with
 * it. init must run before either call.
 */
package com.bc.crypto;

import com.lanvenor.stroke.common.util.AesCipher;

/**
 * 请求与响应正文的加解密，密钥是初始化时给出的 app key。
 */
public class CryptoHelper {

    private static final CryptoHelper instance = new CryptoHelper();

    private String key;

    public static CryptoHelper getInstance() {
        return instance;
    }

    public void init(String appKey) {
        key = appKey;
    }

    public byte[] encrypt(byte[] content) throws Exception {
        return AesCipher.encrypt(content, key);
    }

    public String decrypt(byte[] content) throws Exception {
        // The decrypted bytes are read as UTF-8 text.
        return new String(AesCipher.decrypt(content, key), "UTF-8");
    }
}
