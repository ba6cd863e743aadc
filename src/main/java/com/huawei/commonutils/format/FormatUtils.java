package com.huawei.commonutils.format;

import java.util.Locale;

/**
 * Formats sizes for display.
 */
public class FormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * Turns a byte count such as "12582912" into "12.0 MB"; a value that is not a byte count is
     * shown as it is.
     *
     * @param size byte count or text
     * @return text to show
     */
    public static String format(String size) {
        if (size == null || !size.trim().matches("\\d{1,18}")) {
            return size;
        }
        double value = Long.parseLong(size.trim());
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? (long) value + " " + UNITS[0] : String.format(Locale.ROOT, "%.1f %s", value, UNITS[unit]);
    }
}
