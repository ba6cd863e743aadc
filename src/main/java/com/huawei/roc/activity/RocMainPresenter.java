package com.huawei.roc.activity;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.ui.main.MainPresenter;
import com.huawei.accessory.utils.LogUtils;

/**
 * Presenter that queries the battery state for the Roc main page
 */
public class RocMainPresenter extends MainPresenter {
    private final String tag = "RocMainPresenter";
    private RocActivityView view;

    public RocMainPresenter(RocActivityView view) {
        super(view, "RocResult");
        this.view = view;
    }

    private void updateMinBattery(int miniBatteryPercent) {
        this.view.showMinBattery(miniBatteryPercent);
    }

    @Override
    public void getBatteryPercent() {
        // The notification listener is registered under a fixed tag for deviceAddress before the
        // one-time battery query is sent.
        MbbProtocolApi.getInstance().registerNotifyListener(deviceAddress,
                "MainPresenterTag", notifyListener);
        MbbProtocolApi.getInstance().getBatteryPercent(new ResultCallback<BatteryPercent, Integer>() {
            @Override
            public void onSuccess(BatteryPercent result) {
                LogUtils.logInfo(tag, "---------getBatteryPercent onSuccess ");
                RocMainPresenter.this.applyBatteryPercent(result);
            }

            @Override
            public void onFailure(Integer errCode) {
                // A failure is only logged; the view keeps its previous battery values.
                LogUtils.logError(tag, "---------getBatteryPercent onFailed   " + "errorCode = "
                        + errCode);
            }
        }, deviceAddress);
    }

    @Override
    protected void applyBatteryPercent(BatteryPercent batteryPercent) {
        // The base handling runs even for a null result. Only the min-battery update below is
        // skipped in that case.
        super.applyBatteryPercent(batteryPercent);
        if (batteryPercent == null) {
            return;
        }
        updateMinBattery(batteryPercent.getMinBattery());
    }

    /**
     * The versions known when the page opens, for the page's base.
     */
    public String[] getDeviceModel() {
        return getOtaInfo();
    }

    /**
     * Shows the page disconnected until the headset's link reports otherwise.
     */
    public void setCheckEnabled(boolean connected) {
        setOtaPanelVisible(connected);
    }

    /**
     * Asks the headset for its device info (firmware, serial number, model) again.
     */
    public void refreshSerialNumber() {
        loadDeviceInfo();
    }

    /**
     * Title of the survey card.
     */
    public String getNpsData() {
        return getNpsStartDesc();
    }

    /**
     * Whether the device already updates silently, so the new-version dialog offers no switch.
     */
    public boolean isRestrictedDevice(String address) {
        return hasSilentUpdate(address);
    }

    public void setAutoUpdate(String isSilentUpdate) {
        setSilentUpdate(isSilentUpdate);
    }

    /**
     * The user confirmed the authorisation: the firmware is checked again.
     */
    public void onResultConfirmed() {
        checkOtaVersion();
    }

    /**
     * The page closes: stops listening to the headset's reports.
     */
    public void stop() {
        registerListeners();
    }
}
