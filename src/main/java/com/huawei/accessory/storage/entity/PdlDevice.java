package com.huawei.accessory.storage.entity;

/**
 * One row of the PDL device table (AccessoryDbHelper.pdlDeviceTableName): a device paired with
 * the headset, and where it is shown in the list.
 */
public class PdlDevice {
    private String headsetMac;
    private int deviceType;
    private String deviceName;
    private int showIndex;

    public String getHeadsetMac() {
        return headsetMac;
    }

    public void setHeadsetMac(String headsetMac) {
        this.headsetMac = headsetMac;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }
}
