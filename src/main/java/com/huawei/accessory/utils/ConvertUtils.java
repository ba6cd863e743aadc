/*
 * Static byte conversions: hex text to bytes (delegated to StringUtils), six bytes to a MAC
 * string, bytes to UTF-8 text, and ints to and from big-endian byte arrays.
 */
package com.huawei.accessory.utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 数据转换工具类: bytes from and to hex strings, MAC addresses, text and big-endian ints.
 */
public class ConvertUtils {
    private static final int INT_BYTES = 4;

    private ConvertUtils() {
    }

    public static byte[] hexToBytes(String hex) {
        return StringUtils.hexToBytes(hex);
    }

    public static byte[] toByteArray(String hex) {
        return StringUtils.hexToBytes(hex);
    }

    /**
     * six bytes to "AA:BB:CC:DD:EE:FF"; another length gives "".
     */
    public static String bytesToMac(byte[] bytes) {
        // A null array or any length other than six gives "".
        if (bytes == null || bytes.length != 6) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            // The mask makes the signed byte 0 to 255, for example -1 becomes 255 and prints "FF".
            // Locale.ROOT keeps the digits ASCII.
            builder.append(String.format(Locale.ROOT, "%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[INT_BYTES];
        for (int i = 0; i < INT_BYTES; i++) {
            // Bytes are written most significant first, for example 0x01020304 gives {1, 2, 3, 4}.
            // The cast keeps the low 8 bits of each shift.
            bytes[i] = (byte) (value >>> (8 * (INT_BYTES - 1 - i)));
        }
        return bytes;
    }

    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        if (bytes == null) {
            return value;
        }
        for (byte b : bytes) {
            // Any length is read big-endian, for example {1, 2} gives 258. Null or empty gives 0,
            // and with more than four bytes the earliest ones are shifted out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
