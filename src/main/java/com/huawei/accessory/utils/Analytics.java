package com.huawei.accessory.utils;

import java.util.LinkedHashMap;

/**
 * Page and click reports of the screens: an event id with one key and its value, handed to
 * HiAnalyticsUtils as an operation event (type 0), which drops it until analytics is set up.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /**
     * Reports one event.
     *
     * @param eventId event id, e.g. "enter_display" or "clickaction"
     * @param key     what the event is about, e.g. the page
     * @param value   the value reported for the key
     */
    public static void onEvent(String eventId, String key, String value) {
        LogUtils.logDebug(TAG, "onEvent " + eventId + " " + key + "=" + value);
        LinkedHashMap<String, String> eventMap = new LinkedHashMap<>();
        eventMap.put(key, value);
        HiAnalyticsUtils.onEvent(0, eventId, eventMap);
    }
}
