package com.huawei.productfeature.dualconnect.util;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;

import java.util.List;

/**
 * Helpers for the PDL device lists of the connection center.
 */
public final class PdlDeviceUtil {
    private PdlDeviceUtil() {
    }

    /**
     * Name of the primary (preferred) device of the list: the first device whose priority is 1.
     * Without one the headset picks the device itself, shown as the given "auto" label.
     *
     * @param devices   devices reported by the headset
     * @param autoLabel text shown when no device is primary
     * @return the primary device's name, or autoLabel
     */
    public static String getPrimaryDeviceName(List<PDLDeviceInfo> devices, String autoLabel) {
        if (devices == null) {
            return autoLabel;
        }
        for (PDLDeviceInfo device : devices) {
            if (device != null && device.getPdlDevicePri() == 1) {
                return device.getPdlDeviceName();
            }
        }
        return autoLabel;
    }
}
