package com.huawei.accessory.db;

import android.text.TextUtils;

import com.huawei.accessory.storage.CacheManager;
import com.huawei.accessory.utils.crypto.StringCodec;

/**
 * Gives the key a device's rows are stored under in the audio table's mac column: the code the
 * cache holds for the address, else the address encoded the way the rows are written.
 */
public class DeviceIdResolver {
    private static final DeviceIdResolver INSTANCE = new DeviceIdResolver();

    private DeviceIdResolver() {
    }

    public static DeviceIdResolver getInstance() {
        return INSTANCE;
    }

    /**
     * The stored key of the address; null for an empty address.
     */
    public String getDeviceId(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        String key = CacheManager.getInstance().getAesKey(mac);
        return TextUtils.isEmpty(key) ? StringCodec.encode(mac) : key;
    }
}
