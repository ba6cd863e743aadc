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
    public void requestBatteryPercent() {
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
            public void onFailed(Integer errCode) {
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
}
