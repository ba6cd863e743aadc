/*
 * Pairs a device row with the version rows it links, in the form OtaManager caches after
 * loadDeviceInfo.
 */
package com.huawei.accessory.ui.newota.bean;

public class DeviceVersionInfo {
    /**
     * The device and current version start as empty objects, so getters read defaults before any
     * load. newVersion stays null until a linked new-version row is found.
     */
    private DeviceInfo2 deviceInfo = new DeviceInfo2();
    private VersionInfo currentVersion = new VersionInfo();
    private VersionInfo newVersion;

    public DeviceInfo2 getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public VersionInfo getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(VersionInfo currentVersion) {
        this.currentVersion = currentVersion;
    }

    public VersionInfo getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(VersionInfo newVersion) {
        this.newVersion = newVersion;
    }

    @Override
    public String toString() {
        return "DeviceVersionInfo{" +
                "deviceInfo=" + deviceInfo +
                ", currentVersion=" + currentVersion +
                ", newVersion=" + newVersion +
                '}';
    }
}
