package com.huawei.accessory.storage.parser;

import com.huawei.accessory.storage.filter.OtaDeviceInfoFilter;

/**
 * The device table mapping of OtaDeviceInfoFilter, under the name utils.FileUtils uses.
 */
public class DeviceInfoCursorParser extends OtaDeviceInfoFilter {
}
