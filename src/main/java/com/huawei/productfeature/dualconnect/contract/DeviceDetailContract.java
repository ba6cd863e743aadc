package com.huawei.productfeature.dualconnect.contract;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.mvp.presenter.IPresenter;
import com.huawei.commonutils.mvp.view.BaseView;

public interface DeviceDetailContract {
    /**
     * The view receives a single PDLDeviceInfo to display; the presenter declares no members of
     * its own.
     */
    interface View2 extends BaseView {

        /**
         * Show device detail information to view
         *
         * @param info the entity of device info
         */
        void showDeviceDetail(PDLDeviceInfo info);
    }

    interface Presenter extends IPresenter {
    }
}
