/*
 * Keeps one fixed AES key and runs each encrypt or decrypt call as a single doFinal over the whole
 * input, creating a fresh Cipher instance per call.
 */
package net;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The bookstore service's cipher: AES/ECB/PKCS5Padding over the key's first 16 bytes (zero-padded).
 */
public class SymmetricCipher {
    private final SecretKeySpec key;

    public SymmetricCipher(byte[] key) {
        // Arrays.copyOf cuts a longer key down to 16 bytes, so every key yields AES-128; a null
        // key throws NullPointerException here.
        this.key = new SecretKeySpec(Arrays.copyOf(key, 16), "AES");
    }

    public byte[] encrypt(byte[] plain) {
        return run(Cipher.ENCRYPT_MODE, plain);
    }

    public byte[] decrypt(byte[] encrypted) {
        return run(Cipher.DECRYPT_MODE, encrypted);
    }

    private byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (Exception e) {
            // Any failure, such as bad padding on decrypt, surfaces unchecked, wrapped with its
            // cause.
            throw new IllegalStateException(e);
        }
    }
}
