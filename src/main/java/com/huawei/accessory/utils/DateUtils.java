/*
 * Converts between date strings and epoch milliseconds with SimpleDateFormat in the default time
 * zone and locale. Each method builds its own formatter per call, and the parse methods return 0
 * instead of throwing when the text does not match.
 */
package com.huawei.accessory.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * date tool
 *
 */
public final class DateUtils {
    private static final ThreadLocal<SimpleDateFormat> dateFormatHolder =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return createFormat();
                }

                protected SimpleDateFormat createFormat() {
                    return new SimpleDateFormat();
                }
            };

    public static long parseSlashDate(String date) {
        // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
        // into the next year instead of failing the parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Date parse = null;
        try {
            parse = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parse == null ? 0 : parse.getTime();
    }

    public static long parseDateTime(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parse = null;
        try {
            parse = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parse == null ? 0 : parse.getTime();
    }

    /**
     * A null or empty pattern falls back to the same date-time pattern that parseDateTime reads.
     * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String formatDate(long timestamp, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // format(Object) accepts the boxed long as milliseconds since the epoch.
        return simpleDateFormat.format(timestamp);
    }
}
