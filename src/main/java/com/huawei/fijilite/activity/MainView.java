package com.huawei.fijilite.activity;

import com.huawei.accessory.ui.main.DeviceStateCallback;

/**
 * MainView
 */
public interface MainView extends DeviceStateCallback {
    /**
     * Show battery percent
     *
     * @param minBattery the minimum battery level
     */
    void showBatteryPercent(int minBattery);
}
