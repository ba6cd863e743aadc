/*
 * Checked exception carrying only a message, thrown by decodeHex on an odd character count or a
 * non-hex character.
 */
package com.huawei.accessory.selfservice.common;

public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }
}
