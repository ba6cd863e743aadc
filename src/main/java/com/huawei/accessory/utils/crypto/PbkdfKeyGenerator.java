/*
 * Derives a keyBits-long key with PBKDF2 over HMAC-SHA256, using the secret's lower-case hex text
 * as the password rather than its raw bytes.
 */
package com.huawei.accessory.utils.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 (HMAC-SHA256) key derivation.
 */
public class PbkdfKeyGenerator {
    private PbkdfKeyGenerator() {
    }

    public static byte[] deriveKey(byte[] secret, byte[] salt, int iterations, int keyBits)
            throws NoSuchAlgorithmException, InvalidKeyException {
        // A 16-byte secret becomes a 32-character password, and a null secret becomes an empty
        // one.
        char[] chars = DeviceIdEncoder.toHexString(secret).toCharArray();
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(chars, salt, iterations, keyBits)).getEncoded();
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            // PBEKeySpec rejects an empty salt or a non-positive iteration count or key length,
            // and these reach callers as InvalidKeyException.
            throw new InvalidKeyException(e);
        }
    }
}
