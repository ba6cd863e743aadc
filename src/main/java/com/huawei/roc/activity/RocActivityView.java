/*
 * Device-state callbacks plus a hook showing the lowest battery level.
 */
package com.huawei.roc.activity;

import com.huawei.accessory.ui.main.DeviceStateCallback;

/**
 * RocActivityView
 */

public interface RocActivityView extends DeviceStateCallback {
    void showMinBattery(int minBattery);
}
