package com.huawei.commonutils.util;

import android.text.TextUtils;

/**
 * Small helpers shared by the feature modules.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * Null-safe string comparison: two nulls are equal, a null and a string are not.
     *
     * @param first  one string
     * @param second the other string
     * @return true when both hold the same characters or both are null
     */
    public static boolean isEqual(String first, String second) {
        return TextUtils.equals(first, second);
    }
}
