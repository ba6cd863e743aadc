/*
 * Debounces clicks through a singleton. lastTime is static, so one accepted click blocks every
 * caller for the interval, not just the same button.
 */
package com.huawei.accessory.selfservice.common;

import com.huawei.accessory.utils.LogUtils;

/**
 * 时间间隔，防重复点击
 */

public class RateLimiter {
    private static final String TAG = "e";
    private static long lastTime = 0;

    private RateLimiter() {

    }

    public final static RateLimiter getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static RateLimiter instance = new RateLimiter();
    }

    /**
     * 两次点击按钮之间的点击间隔不能少于1000毫秒
     *
     * @return boolean
     */
    public boolean allowClick() {
        return checkInterval(1000);
    }

    /**
     * 两次点击按钮之间的点击间隔不能少于time毫秒
     *
     * @param time 时间
     * @return boolean
     */
    public boolean checkInterval(long time) {
        long currentTime = System.currentTimeMillis();
        // Example with a 1000 ms interval: accepted at 5000, refused at 5600, accepted at 6100. A
        // refused click leaves lastTime unchanged. abs lets a backwards clock jump count as
        // elapsed time.
        if ((Math.abs(currentTime - lastTime)) < time) {
            LogUtils.logDebug(TAG, "time1=" + Math.abs(currentTime - lastTime));
            return false;
        }
        LogUtils.logDebug(TAG, "time2=" + Math.abs(currentTime - lastTime));
        lastTime = currentTime;
        return true;
    }
}
