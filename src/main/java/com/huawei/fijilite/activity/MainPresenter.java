/*
 * Extends the shared main presenter so that each battery result passed through applyBatteryPercent
 * is also reduced to its getMinBattery value and pushed to the MainView.
 */
package com.huawei.fijilite.activity;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.utils.LogUtils;

/**
 * Main presenter that reports the minimum battery level to the view.
 */
public class MainPresenter extends com.huawei.accessory.ui.main.MainPresenter {
    private MainView view;
    private final String tag = "RocMainPresenter";

    /**
     * The view goes to the superclass and is also kept here with its MainView type, which is the
     * type that offers showBatteryPercent.
     */
    public MainPresenter(MainView farMainView) {
        super(farMainView, "RocResult");
        this.view = farMainView;
    }

    @Override
    public void getBatteryPercent() {
        // The notify listener is registered for the current device address before the one-off
        // battery query is sent.
        MbbProtocolApi.getInstance().registerNotifyListener(deviceAddress, "MainPresenterTag", notifyListener);

        MbbProtocolApi.getInstance().getBatteryPercent(new ResultCallback<BatteryPercent, Integer>() {
            @Override
            public void onSuccess(BatteryPercent batteryPercent) {
                LogUtils.logInfo(tag, "---------getBatteryPercent onSuccess ");
                applyBatteryPercent(batteryPercent);
            }

            @Override
            public void onFailure(Integer errorCode) {
                // Failures are only logged; the view receives no update.
                LogUtils.logError(tag, "---------getBatteryPercent onFailed   errorCode = " + errorCode);
            }
        }, deviceAddress);
    }

    @Override
    protected void applyBatteryPercent(BatteryPercent batteryPercent) {
        // Superclass handling runs first, and only then is the getMinBattery value sent to the
        // view.
        super.applyBatteryPercent(batteryPercent);
        sendBatteryPercent(batteryPercent.getMinBattery());
    }

    private void sendBatteryPercent(int batteryPercent) {
        view.showBatteryPercent(batteryPercent);
    }
}
