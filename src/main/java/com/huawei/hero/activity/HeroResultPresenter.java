package com.huawei.hero.activity;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MainPresenter;

/**
 * Passes the fixed name "heroResult" to MainPresenter. Device info handling is inherited
 * unchanged.
 */
public class HeroResultPresenter extends MainPresenter {

    public HeroResultPresenter(DeviceStateCallback callback) {
        super(callback, "heroResult");
    }

    @Override
    public void applyDeviceInfo(DeviceInfo deviceInfo) {
        super.applyDeviceInfo(deviceInfo);
    }
}
