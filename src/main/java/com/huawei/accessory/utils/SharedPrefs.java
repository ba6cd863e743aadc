package com.huawei.accessory.utils;

/**
 * Text values in the app's preference store (the one SharedPreferenceUtils opens), so they go
 * with the rest of the app's preferences when the host has them cleared.
 */
public class SharedPrefs {
    private SharedPrefs() {
    }

    /**
     * The stored text, or defaultValue when the key holds none.
     */
    public static String getString(String key, String defaultValue) {
        return SharedPreferenceUtils.get(key, defaultValue);
    }

    public static void putString(String key, String value) {
        SharedPreferenceUtils.put(key, value);
    }
}
