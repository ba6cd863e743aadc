package com.huawei.productfeature.dualconnect.contract;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.mvp.presenter.IPresenter;
import com.huawei.commonutils.mvp.view.BaseView;

import java.util.List;

public interface DeviceManageContract {
    /**
     * refreshDeviceList replaces the whole list. Rename and delete act on one device, and
     * showDeviceAtPosition also passes that device's position so the view can update one row.
     */
    interface View2 extends BaseView {
        /**
         * Refresh Device List
         *
         * @param deviceInfoList contain peripheral device list
         */
        void refreshDeviceList(List<PDLDeviceInfo> deviceInfoList);

        /**
         * Rename the device
         *
         * @param deviceInfo peripheral device
         */
        void showDeviceRename(PDLDeviceInfo deviceInfo);

        /**
         * Delete equipment
         *
         * @param deviceInfo peripheral device
         */
        void showDeviceDelete(PDLDeviceInfo deviceInfo);

        /**
         * Show the changed state of one device
         *
         * @param deviceInfo peripheral device
         * @param position position of the device in the list
         */
        void showDeviceAtPosition(PDLDeviceInfo deviceInfo, int position);
    }


    interface Presenter extends IPresenter {

    }
}
