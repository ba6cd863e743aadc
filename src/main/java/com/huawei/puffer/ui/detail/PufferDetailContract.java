package com.huawei.puffer.ui.detail;

import com.huawei.accessory.ui.main.DeviceStateCallback;

/**
 * What the Puffer detail page (ZAA1) and its presenter agree on: the page is told the headset's
 * state through the shared detail callbacks.
 */
public interface PufferDetailContract {
    /**
     * The Puffer detail page, as PufferDetailPresenter reports to it.
     */
    interface DetailView extends DeviceStateCallback {
    }
}
