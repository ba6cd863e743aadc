package com.huawei.accessory.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

/**
 * Bluetooth address checks and masking for logs, and the region the user's country code maps to.
 */
public final class MacUtils {
    private MacUtils() {
    }

    /**
     * True for an address of the form "XX:XX:XX:XX:XX:XX" (upper-case hex).
     */
    public static boolean isValidMac(String mac) {
        return !TextUtils.isEmpty(mac) && BluetoothAdapter.checkBluetoothAddress(mac);
    }

    /**
     * The address with its middle bytes hidden, for logs ("AA:BB:*:*:FF"); "" if it is not an
     * address.
     */
    public static String maskAddress(String mac) {
        return CommonUtils.convertMac(mac);
    }

    /**
     * The user's country code as the host reports it (e.g. "OVERSEA", "FOREIGNCLOUD").
     */
    public static String getRegion(Context context) {
        return CommonUtils.getCountryCode(context);
    }
}
