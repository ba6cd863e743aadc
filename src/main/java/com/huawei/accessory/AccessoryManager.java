package com.huawei.accessory;

import android.content.Context;

import java.util.Map;

/**
 * The connected accessory as the update code sees it, kept in DeviceInfoManager: its id (the
 * address the pages record as its serial), its OTA info and the version the update server last
 * reported for it.
 */
public class AccessoryManager {
    private static final AccessoryManager INSTANCE = new AccessoryManager();

    private AccessoryManager() {
    }

    public static AccessoryManager getInstance() {
        return INSTANCE;
    }

    /**
     * The store of the connected headset's info (serial, versions, app context).
     */
    public static DeviceInfoManager getDeviceInfoManager() {
        return DeviceInfoManager.getInstance();
    }

    public Context getAppContext() {
        return DeviceInfoManager.getInstance().getAppContext();
    }

    public DeviceInfoManager.OtaInfo getOtaInfo() {
        return DeviceInfoManager.getInstance().getOtaInfo();
    }

    /**
     * The Bluetooth address of the current headset (its serial as the pages keep it).
     */
    public String getDeviceSn() {
        return DeviceInfoManager.getInstance().getDeviceSn();
    }

    public String getDeviceId() {
        return DeviceInfoManager.getInstance().getDeviceSn();
    }

    /**
     * The firmware version the headset with this id runs.
     */
    public String getDeviceVersion(String deviceId) {
        return DeviceInfoManager.getInstance().getFirmwareVersion(deviceId);
    }

    /**
     * Records the newest version the update server knows for the headset, with the time of the
     * check (the pages trust it for a week).
     */
    public void cacheDeviceVersion(String version, String deviceId) {
        DeviceInfoManager.getInstance().updateHotaVersion(version, deviceId);
    }

    /**
     * The texts of the version's notify file, by error code.
     */
    public void setNotifyErrors(Map<String, String> errors) {
        DeviceInfoManager.getInstance().setCustomProperties(errors);
    }
}
