package com.huawei.accessory.ui.main;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;

/**
 * What MainPresenter and the detail presenters built on it report to their page: the headset's
 * connection, its battery levels, the firmware update check and the survey card. All calls come on
 * the main thread; a page overrides what it shows and ignores the rest.
 */
public interface DeviceStateCallback {
    /**
     * The page shows the headset connected or not.
     */
    default void onConnectState(boolean connected) {
    }

    /**
     * Left earbud (or the only battery); percent -1 when unknown.
     */
    default void updateLeftBattery(boolean charging, int percent) {
    }

    default void updateRightBattery(boolean charging, int percent) {
    }

    /**
     * The charging case.
     */
    default void updateBoxBattery(boolean charging, int percent) {
    }

    /**
     * A device with one battery (a neckband): its level and whether it charges.
     */
    default void updateBattery(boolean charging, int percent) {
    }

    default void updateSecondBattery(boolean charging, int percent) {
    }

    default void updateThirdBattery(boolean charging, int percent) {
    }

    /**
     * The whole battery report, as it came from the headset.
     */
    default void onBatteryPercent(BatteryPercent batteryPercent) {
    }

    /**
     * A new firmware version is ready to be installed: ask the user (the new-version dialog).
     */
    default void showOtaUpdate(String size, String version, String versionId, boolean isSilent) {
    }

    /**
     * The version check ended: whether there is a newer version, and which.
     */
    default void onOtaVersionChecked(boolean hasNewVersion, String version) {
    }

    /**
     * The device's stored update data was cleared.
     */
    default void onOtaCacheCleared() {
    }

    /**
     * Survey card state: 0 none, 1 show it now, 2 show its icon only (shown before).
     */
    default void onNpsStateChanged(int state) {
    }

    /**
     * Whether the headset can be found from the phone (its local find capability).
     */
    default void onLocalFindCapability(int capability) {
    }
}
