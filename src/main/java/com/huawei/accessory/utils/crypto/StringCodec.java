package com.huawei.accessory.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Reversible text encoding for the device keys the app stores (MAC addresses, serial numbers and
 * device ids in the audio table and CacheManager): the UTF-8 bytes of the text as lower case hex.
 * The same text always gives the same code, so a code can be looked up in the table.
 */
public class StringCodec {
    private StringCodec() {
    }

    /**
     * The code of the text; "" for null.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * The text that encode turned into this code; null for null or for a value that is not a code
     * (odd length or a non-hex character).
     */
    public static String decode(String code) {
        if (code == null || code.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[code.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(code.charAt(2 * i), 16);
            int low = Character.digit(code.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
