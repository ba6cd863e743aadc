package com.huawei.otter.device;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MainPresenter;

public class OtterResultHandler extends MainPresenter {
    public OtterResultHandler(DeviceStateCallback callback) {
        super(callback, "OtterResult");
    }

    @Override
    public void applyDeviceInfo(DeviceInfo deviceInfo) {
        // The base presenter handles the device info first; event 16385 is posted only after that
        // call returns.
        super.applyDeviceInfo(deviceInfo);
        EventBus.getInstance().post(new EventMessage(16385));
    }
}
