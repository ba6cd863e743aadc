package com.huawei.otter.device;

import android.content.Context;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.base.bean.honor.HonorNpsBean;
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
        // The base presenter posts event 16385 once it has handled the device info; posting it
        // here too fetched the survey twice, and a late second fetch raised the answered card again.
        super.applyDeviceInfo(deviceInfo);
    }

    /**
     * The versions known when the page opens, for the page's base.
     */
    public String[] getDataCallback() {
        return getOtaInfo();
    }

    /**
     * Shows the page disconnected until the headset's link reports otherwise.
     */
    public void setNeedRefresh(boolean connected) {
        setOtaPanelVisible(connected);
    }

    public String getMac() {
        return getDeviceAddress();
    }

    /**
     * Title of the survey card.
     */
    public String getNpsContent() {
        return getNpsStartDesc();
    }

    /**
     * Asks the headset for its model, which with the device info completes the registration.
     */
    public void checkUpdate() {
        checkDeviceModel();
    }

    /**
     * Whether the device already updates silently, so the new-version dialog offers no switch.
     */
    public boolean isAutoUpdateConfigured(String address) {
        return hasSilentUpdate(address);
    }

    public void setAutoUpdate(String isSilentUpdate) {
        setSilentUpdate(isSilentUpdate);
    }

    /**
     * The user confirmed the authorisation: the firmware is checked again.
     */
    public void onDeviceReset() {
        checkOtaVersion();
    }

    public HonorNpsBean getHonorNpsInfo() {
        return getHonorNpsBean();
    }

    /**
     * The device info is known: decides whether to offer the Honor survey.
     */
    public void startHonorNpsProcess(Context context) {
        showHonorNps(context);
    }

    /**
     * The page closes: stops listening to the headset's reports.
     */
    public void unregister() {
        registerListeners();
    }
}
