package com.huawei.rhein.presenter;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MainPresenter;
import com.huawei.accessory.utils.LogUtils;

public class DemoResultPresenter extends MainPresenter {
    private final String tag = DemoResultPresenter.class.getSimpleName();
    private DeviceStateCallback view;

    public DemoResultPresenter(DeviceStateCallback view) {
        // "demoResult" is the name this presenter hands to MainPresenter.
        super(view, "demoResult");
        this.view = view;
    }

    /**
     * set otaPanel to be visible
     *
     * @param visible true or false
     */
    @Override
    public void setOtaPanelVisible(boolean visible) {
        this.view.onConnectState(visible);
        // When the panel is hidden, all three battery displays are reset to not charging with
        // level -1.
        if (!visible) {
            this.view.updateBattery(false, -1);
            this.view.updateSecondBattery(false, -1);
            this.view.updateThirdBattery(false, -1);
        }
    }

    @Override
    protected void applyBatteryPercent(BatteryPercent percent) {
        LogUtils.logError(tag, "---------getBatteryPercent onSuccess ");
        // A null result is ignored and the view keeps its previous values.
        if (percent == null) {
            return;
        }
        int batteryPercent = percent.getMinBattery();
        int[] chargeStatus = percent.getChargingState();
        // Charging only when the first state entry is 1. A null or empty array counts as not
        // charging.
        boolean chargingState =
                (chargeStatus != null) && (chargeStatus.length > 0 && chargeStatus[0] == 1);
        this.view.updateBattery(chargingState, batteryPercent);
        this.view.onBatteryPercent(percent);
    }

    /**
     * Asks the neckband for its device info (firmware, serial, model).
     */
    public void queryDeviceState() {
        loadDeviceInfo();
    }

    /**
     * The versions known when the page opens, for the page's base.
     */
    public String[] getDeviceHandler() {
        return getOtaInfo();
    }

    /**
     * Shows the page disconnected until the link reports otherwise.
     */
    public void setRegionMode(boolean connected) {
        setOtaPanelVisible(connected);
    }

    public boolean hasSilentSwitchData(String address) {
        return hasSilentUpdate(address);
    }

    /**
     * The user confirmed the authorisation: the firmware is checked again.
     */
    public void onAuthPassed() {
        checkOtaVersion();
    }

    /**
     * The page closes: stops listening to the neckband's reports.
     */
    public void disconnect() {
        registerListeners();
    }
}
