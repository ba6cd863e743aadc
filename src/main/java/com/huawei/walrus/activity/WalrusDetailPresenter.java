package com.huawei.walrus.activity;

import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MainPresenter;

/**
 * Presenter of the Walrus detail page (ZA02, ZB02, ZB04): the shared detail presenter under the
 * result tag "walrusResult", with the names the page calls it by.
 *
 */
public class WalrusDetailPresenter extends MainPresenter {

    /**
     * constructor function
     *
     * @param StateCallback callback
     */
    public WalrusDetailPresenter(DeviceStateCallback StateCallback) {
        // Every instance passes the fixed string "walrusResult" to MainPresenter along with the
        // callback.
        super(StateCallback, "walrusResult");
    }

    /**
     * The versions known when the page opens ({headset's version, newest version found}).
     */
    public String[] getConnectionCallback() {
        return getOtaInfo();
    }

    /**
     * Shows the page disconnected until the headset's link reports otherwise.
     */
    public void setReconnectEnabled(boolean connected) {
        setOtaPanelVisible(connected);
    }

    /**
     * Whether the user already chose silent update for this headset (its stored row says so).
     */
    public boolean isSilentUpdateSet(String address) {
        return hasSilentUpdate(address);
    }

    /**
     * The user confirmed the authorisation: the firmware is checked again.
     */
    public void refreshDevice() {
        checkOtaVersion();
    }

    /**
     * The device was deleted: its stored row, update data and files go.
     */
    public void clearDeviceCache() {
        clearOtaCache();
    }

    /**
     * The page closes: stops listening to the headset's state and battery reports.
     */
    public void unregisterReceivers() {
        registerListeners();
    }
}
