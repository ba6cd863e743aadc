/*
 * Abstract presenter base that holds an OTA check callback view and a volatile state value;
 * release drops the view reference.
 */
package com.huawei.accessory.ui.newota.check;

import com.huawei.accessory.base.BasePresenter;
import com.huawei.accessory.ui.newota.OtaCheckCallback;

/**
 * OTA Presenter基类
 */
public abstract class OtaPresenter<T extends OtaCheckCallback> extends BasePresenter {
    private static final String TAG = "c";
    protected volatile int state = 0;
    protected T view;

    @Override
    public void release() {
        view = null;
    }
}
