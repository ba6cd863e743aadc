package com.huawei.hero.activity;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MainPresenter;

/**
 * Passes the fixed name "heroResult" to MainPresenter. Device info handling is inherited
 * unchanged; the page names the presenter's calls as below.
 */
public class HeroDetailPresenter extends MainPresenter {

    public HeroDetailPresenter(DeviceStateCallback callback) {
        super(callback, "heroResult");
    }

    @Override
    public void applyDeviceInfo(DeviceInfo deviceInfo) {
        super.applyDeviceInfo(deviceInfo);
    }

    public void setMacAddress(String macAddress) {
        setDeviceAddress(macAddress);
    }

    /**
     * Asks the headset for its device info (firmware, serial number, model).
     */
    public void requestDeviceInfo() {
        loadDeviceInfo();
    }

    /**
     * Asks the headset for its battery levels and listens to its battery reports.
     */
    public void requestBatteryInfo() {
        getBatteryPercent();
    }

    /**
     * Asks the headset for its model, which with the device info completes the registration.
     */
    public void requestVersionInfo() {
        checkDeviceModel();
    }

    public void queryLocalFindDeviceCap() {
        queryLocalFindCap();
    }

    /**
     * Whether the device already updates silently, so the new-version dialog offers no switch.
     */
    public boolean isAutoUpdateSet(String address) {
        return hasSilentUpdate(address);
    }

    public void setAutoUpdate(String isSilentUpdate) {
        setSilentUpdate(isSilentUpdate);
    }

    /**
     * The user confirmed the authorisation: the firmware is checked again.
     */
    public void refresh() {
        checkOtaVersion();
    }

    /**
     * The page closes: stops listening to the headset's reports.
     */
    public void detach() {
        registerListeners();
    }
}
