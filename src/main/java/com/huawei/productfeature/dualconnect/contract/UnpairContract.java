package com.huawei.productfeature.dualconnect.contract;

import android.content.DialogInterface;

import com.huawei.commonutils.mvp.presenter.IPresenter;
import com.huawei.commonutils.mvp.view.BaseView;

public interface UnpairContract {
    /**
     * When unpairing is not allowed, the view shows a warning, and the given listener handles the
     * click that exits.
     */
    interface View2 extends BaseView {


        /**
         * Set unpair visible
         *
         * @param isShow unpair visible or not.
         */
        void setUnpairVisible(boolean isShow);

        /**
         * Prompt you can't unpair device
         *
         * @param listener Click to exit.
         */
        void unpairDeviceWarning(DialogInterface.OnClickListener listener);
    }

    interface Presenter extends IPresenter {
    }
}
