/*
 * Rejects repeated clicks. A call counts as fast when it comes within the interval of the last
 * accepted call, and only accepted calls move that timestamp.
 */
package com.huawei.accessory.utils;

public class ClickThrottle {
    private static long lastClickTime = 0;

    public static boolean isFastClick() {
        return isFastClickWithin(500);
    }

    public static boolean isFastClickWithin(long intervalMillis) {
        long time = System.currentTimeMillis();
        if (Math.abs(time - lastClickTime) < intervalMillis) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
