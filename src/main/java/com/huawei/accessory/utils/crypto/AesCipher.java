package com.huawei.accessory.utils.crypto;

/**
 * Stand-in: SecretKeyUtils uses this to decrypt the maker's work keys (assets fb_wk.json and
 * fb_r3.json with the root key constants). Those keys are not part of this source, and nothing
 * here decrypts them: decrypt gives an empty array, so SecretKeyUtils.getAesCbcKey yields "".
 */
public class AesCipher {
    private AesCipher() {
    }

    public static byte[] decrypt(byte[] data, int dataOffset, byte[] key, int keyOffset) {
        return new byte[0];
    }
}
