package com.huawei.productfeature.dualconnect.contract;

import com.huawei.commonutils.mvp.presenter.IPresenter;
import com.huawei.commonutils.mvp.view.BaseView;

/**
 * Only the view adds a member, the page index; the presenter adds nothing to BasePresenter.
 */
public interface ConnectStateContract {

    interface View2 extends BaseView {
        /**
         * Pass the corresponding connection status page number to view.
         *
         * @param index corresponding connection status page number
         */
        void setShowIndex(int index);
    }

    interface Presenter extends IPresenter {
    }
}
