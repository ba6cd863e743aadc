package com.huawei.accessory.utils;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Used to obtain the current system language
 */
public class LocaleUtils {
    /**
     * Get the current system language
     *
     * @return Current system language
     */
    public static Locale getLocale() {
        // isForcedChinese always returns false, so this branch is never taken.
        if (isForcedChinese()) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        Locale locale;
        // Uses the system resources, so a locale applied only to this app's configuration is not
        // returned. On N and later this is the first entry of the locale list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return locale;
    }

    /**
     * Whether to force Chinese
     *
     * @return Whether to force Chinese
     */
    private static boolean isForcedChinese() {
        return false;
    }
}
