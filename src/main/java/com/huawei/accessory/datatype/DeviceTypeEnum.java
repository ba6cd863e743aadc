package com.huawei.accessory.datatype;

/**
 * Device families a detail page announces to DeviceStateManager when it opens.
 */
public enum DeviceTypeEnum {
    DEVICE_TYPE_WALRUS,
    DEVICE_TYPE_OTTER,
    DEVICE_TYPE_PUFFER
}
