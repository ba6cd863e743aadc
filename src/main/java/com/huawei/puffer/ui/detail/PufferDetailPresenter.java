package com.huawei.puffer.ui.detail;

import com.huawei.accessory.ui.main.MainPresenter;

/**
 * Presenter of the Puffer detail page (ZAA1): the shared detail presenter under the result tag
 * "pufferResult", with the names the page calls it by.
 */
public class PufferDetailPresenter extends MainPresenter {
    public PufferDetailPresenter(PufferDetailContract.DetailView view) {
        super(view, "pufferResult");
    }

    /**
     * Asks the headset for its battery levels and listens to its battery reports.
     */
    public void queryBatteryInfo() {
        getBatteryPercent();
    }

    /**
     * The page closes: stops listening to the headset's state and battery reports.
     */
    public void unregisterListeners() {
        registerListeners();
    }
}
