/*
 * Pairs a view that receives a list of device info entries with an empty presenter interface, so
 * both sides of the screen share one contract.
 */
package com.huawei.productfeature.dualconnect.contract;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.mvp.presenter.IPresenter;
import com.huawei.commonutils.mvp.view.BaseView;

import java.util.ArrayList;

public interface DeviceListContract {
    /**
     * Implementers receive the list as an ArrayList, not as any List.
     */
    interface View2 extends BaseView {

        /**
         * Show device list to view
         * @param deviceList device list
         */
        void showDeviceList(ArrayList<PDLDeviceInfo> deviceList);
    }

    interface Presenter extends IPresenter {
    }
}
