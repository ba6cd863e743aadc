package com.huawei.productfeature.dualconnect.contract;

import android.content.DialogInterface;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.mvp.presenter.IPresenter;
import com.huawei.commonutils.mvp.view.BaseView;

public interface DeviceOperationContract {
    /**
     * Each call names the one device it concerns, so the view can update a single entry without
     * reloading the list.
     */
    interface View2 extends BaseView {


        void showDevice(PDLDeviceInfo deviceInfo);

        void hideDevice(PDLDeviceInfo deviceInfo);

        void showDeviceConnected(PDLDeviceInfo deviceInfo);

        void showDeviceDisconnected(PDLDeviceInfo deviceInfo);

        void showDeviceRemoved(PDLDeviceInfo deviceInfo);

        void showDeviceSettings(PDLDeviceInfo deviceInfo);

        /**
         * Show toast to view
         *
         * @param message message
         */
        void showToast(String message);

        /**
         * Show dialog to view.
         *
         * @param message  the message to be shown.
         * @param listener the listener for confirm.
         */
        void showDialog(String message, DialogInterface.OnClickListener listener);

        /**
         * Unlike showDialog, this variant also takes a title; both report confirmation through the
         * given listener.
         */
        void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener);
    }

    interface Presenter extends IPresenter {

    }
}
