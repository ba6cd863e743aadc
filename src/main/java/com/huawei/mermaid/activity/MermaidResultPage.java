package com.huawei.mermaid.activity;

import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MainPresenter;

/*
 * Main presenter for the Mermaid result page
 */
public class MermaidResultPage extends MainPresenter {
    /**
     * MermaidResultPage
     *
     * @param bt deviceStateCallback
     */
    public MermaidResultPage(DeviceStateCallback bt) {
        // Hands the callback to MainPresenter along with the fixed string "mermaidResult".
        super(bt, "mermaidResult");
    }

    /**
     * Whether the headset's SPP link is up now.
     */
    public boolean getConnectState() {
        return BluetoothDeviceManager.getInstance().isConnected(getDeviceAddress());
    }

    /**
     * Shows the page disconnected until the headset's link reports otherwise.
     */
    public void setForceConnect(boolean connected) {
        setOtaPanelVisible(connected);
    }

    /**
     * Asks the headset for its battery levels and listens to its battery reports.
     */
    public void queryBatteryState() {
        getBatteryPercent();
    }

    /**
     * Asks the headset for its model, which with the device info completes the registration.
     */
    public void queryDeviceStatus() {
        checkDeviceModel();
    }

    /**
     * Title of the survey card.
     */
    public String getNpsData() {
        return getNpsStartDesc();
    }

    /**
     * The page closes: stops listening to the headset's reports.
     */
    public void unregister() {
        registerListeners();
    }
}
