package com.huawei.accessory.datatype;

/**
 * Where a device session hands the results it produces.
 */
public interface NotifyResultInterface {
    void notifyDeviceResult(DeviceResult deviceResult);
}
