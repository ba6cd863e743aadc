package com.huawei.accessory.ota;

import com.huawei.accessory.datatype.DeviceResult;

/**
 * Receives every result the headset's OTA exchange produces (check, progress, validity, errors).
 */
public interface DeviceResultListener {
    void onDeviceResult(DeviceResult deviceResult);
}
