package com.huawei.accessory.storage.filter;

/**
 * The device table mapping of OtaDeviceInfoFilter, under the name MainService uses.
 */
public class DeviceInfo2Filter extends OtaDeviceInfoFilter {
}
