package com.huawei.accessory;

import android.content.Context;

/**
 * The plug-in's application-wide state for the background update: its context, the OTA info of
 * the version being installed, whether an install runs, and the update server's address.
 */
public class AccessoryApp {
    private static final AccessoryApp INSTANCE = new AccessoryApp();

    private volatile boolean otaRunning;

    private AccessoryApp() {
    }

    public static AccessoryApp getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return DeviceInfoManager.getInstance().getAppContext();
    }

    public DeviceInfoManager.OtaInfo getOtaInfo() {
        return DeviceInfoManager.getInstance().getOtaInfo();
    }

    public boolean isOtaRunning() {
        return otaRunning;
    }

    public void setOtaRunning(boolean otaRunning) {
        this.otaRunning = otaRunning;
    }

    /**
     * Stores the model the connected device reported; a stored model is kept.
     */
    public void setDeviceModel(String deviceModel) {
        DeviceInfoManager.getInstance().setDeviceModel(deviceModel, DeviceInfoManager.getInstance().getDeviceAddress());
    }

    /**
     * The update server's address (urlConfig.xml), "" outside the region it serves.
     */
    public String getHotaServerUrl() {
        return DeviceInfoManager.getInstance().getHonorOtaUrl();
    }
}
