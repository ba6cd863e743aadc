package com.huawei.accessory.utils.cache;

import android.content.Context;

import com.huawei.accessory.ui.nps.bean.NpsDataBean;

/**
 * Keeps the survey state of a device in the app's cache, under the device's name (the key the
 * survey page reads it back with, see NpsUtils).
 */
public final class NpsCacheUtils {
    private NpsCacheUtils() {
    }

    public static void saveNpsData(String deviceName, NpsDataBean npsDataBean, Context context) {
        CacheManager.put(deviceName, npsDataBean, context);
    }
}
