package com.huawei.productfeature.base;

/**
 * The device record the host's device cloud returns for a headset; only its id is read.
 */
public class DeviceIdInfo {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
