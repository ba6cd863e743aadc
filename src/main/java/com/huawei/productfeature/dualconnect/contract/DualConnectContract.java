/*
 * Declares empty view and presenter interfaces that only inherit the base MVP view and presenter
 * types.
 */
package com.huawei.productfeature.dualconnect.contract;

import com.huawei.commonutils.mvp.presenter.IPresenter;
import com.huawei.commonutils.mvp.view.BaseView;

public interface DualConnectContract {
    interface View2 extends BaseView {
    }

    interface Presenter extends IPresenter {
    }
}
