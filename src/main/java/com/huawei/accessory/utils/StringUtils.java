package com.huawei.accessory.utils;

import android.text.BidiFormatter;

import java.io.File;
import java.text.Normalizer;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Normalizes a file path (NFKC) and folds repeated separators, so a path built from pieces
     * can be used as it is. A null path gives "".
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return "";
        }
        String normalized = Normalizer.normalize(path, Normalizer.Form.NFKC);
        return normalized.replaceAll(File.separator + "+", File.separator);
    }

    public static String formatPath(String path) {
        return normalizePath(path);
    }

    public static String getSafePath(String path) {
        return normalizePath(path);
    }

    public static String getCacheFilePath(String path) {
        return normalizePath(path);
    }

    /**
     * hex string to bytes, e.g. "0A1b" gives {0x0A, 0x1B}. An odd length or a non-hex character
     * gives an empty array.
     */
    public static byte[] hexToBytes(String hex) {
        if (isEmpty(hex) || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return new byte[0];
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * A device name as shown inside a sentence: trimmed and wrapped for the text direction of the
     * current locale.
     */
    public static String formatDisplayName(String name) {
        if (name == null) {
            return "";
        }
        return BidiFormatter.getInstance(Locale.getDefault()).unicodeWrap(name.trim());
    }
}
