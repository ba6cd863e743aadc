package com.huawei.nile.manager;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MainPresenter;

/**
 * Manager of the Nile detail page (ZA04): the shared detail presenter under the result tag
 * "nileResult", with the names the page calls it by.
 */
public class NileAccessoryManager extends MainPresenter {

    public NileAccessoryManager(DeviceStateCallback stateCallback) {
        super(stateCallback, "nileResult");
    }

    /**
     * Whether the SPP link to the page's headset is up now.
     */
    public boolean isConnected() {
        return BluetoothDeviceManager.getInstance().isConnected(deviceAddress);
    }

    /**
     * Shows the page disconnected until the headset's link reports otherwise.
     */
    public void setNeedReconnect(boolean connected) {
        setOtaPanelVisible(connected);
    }

    /**
     * The account the page works for, as the host last handed it to the plug-in.
     */
    public String getUserId() {
        return DeviceInfoManager.getInstance().getUserId();
    }

    /**
     * Whether the Wi-Fi auto-update choice is already stored for this key (the device's SN), so
     * the new-version dialog offers no switch.
     */
    public boolean isOldVersion(String wifiInfo) {
        return hasSilentUpdate(wifiInfo);
    }

    /**
     * The user confirmed the authorisation: the firmware is checked again.
     */
    public void requestPin() {
        checkOtaVersion();
    }

    /**
     * The device was deleted: its stored row, update data and files go.
     */
    public void releaseAuthResource() {
        clearOtaCache();
    }

    /**
     * The page closes: stops listening to the headset's state and battery reports.
     */
    public void unregisterListener() {
        registerListeners();
    }
}
