package com.huawei.walrus.activity;

import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MainPresenter;

/**
 * The type of walrus result page.
 *
 */
public class WalrusResultPage extends MainPresenter {

    /**
     * constructor function
     *
     * @param StateCallback callback
     */
    public WalrusResultPage(DeviceStateCallback StateCallback) {
        // Every instance passes the fixed string "walrusResult" to MainPresenter along with the
        // callback.
        super(StateCallback, "walrusResult");
    }
}
