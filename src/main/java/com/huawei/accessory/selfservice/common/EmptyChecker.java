/*
 * Counts null, an empty string, the text "[]" and null or zero-length byte arrays as empty.
 */
package com.huawei.accessory.selfservice.common;

/**
 * 判断空工具类
 */

public class EmptyChecker {
    public static <T> boolean isEmpty(T value) {
        return value == null || "".equals(value) || "[]".equals(value);
    }

    public static boolean isEmpty(byte[] value) {
        return value == null || value.length <= 0;
    }
}
