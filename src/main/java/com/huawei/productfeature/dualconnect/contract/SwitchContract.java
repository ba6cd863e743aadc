package com.huawei.productfeature.dualconnect.contract;

import android.content.DialogInterface;

import com.huawei.commonutils.mvp.presenter.IPresenter;
import com.huawei.commonutils.mvp.view.BaseView;

/**
 * Contract for a switch whose checked state and enabled state are set separately, so the view can
 * show it checked but disabled.
 */
public interface SwitchContract {
    interface View2 extends BaseView {
        /**
         * Show confirm dialog to view.
         * @param message the message to be shown
         * @param onClickListener listener for confirm
         */
        void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener);

        /**
         * set switch state to view
         *
         * @param checked the switch state.
         */
        void setSwitchChecked(boolean checked);

        /**
         * Set switch enabled state to view
         * @param visible whether the switch is available
         */
        void setSwitchEnabled(boolean visible);
    }

    /**
     * Declares nothing beyond BasePresenter.
     */
    interface Presenter extends IPresenter {
    }
}
