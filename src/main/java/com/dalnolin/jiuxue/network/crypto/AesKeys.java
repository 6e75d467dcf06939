/*
 * Turns a key string's UTF-8 bytes into an AES key, so a 24-character Base64 string gives a
 * 24-byte key.
 */
package com.dalnolin.jiuxue.network.crypto;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesKeys {
    public static SecretKey createKey(String randomKey) throws Exception {
        byte[] keyBytes = randomKey.getBytes("utf-8");
        return new SecretKeySpec(keyBytes, "AES");
    }
}
