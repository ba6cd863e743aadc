/*
 * Forwards allow and forbid requests for automatic connection to an AutoConnSetRepositoryImpl
 * created as this presenter's model. Detaching the view goes through onAttachView, which runs the
 * base detach and then unregisters the repository's listeners.
 */
package com.huawei.productfeature.dualconnect.presenter;

import com.huawei.commonutils.mvp.model.BaseModel;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.productfeature.dualconnect.contract.DualConnectContract;
import com.huawei.productfeature.dualconnect.repository.AutoConnSetRepository;
import com.huawei.productfeature.dualconnect.repository.AutoConnSetRepositoryImpl;

/**
 * 自动连接设置Presenter
 *
 */
public class DualConnectInfoPresenter extends BasePresenter implements DualConnectContract.Presenter {
    @Override
    public BaseModel onCreateModel() {
        return createModel();
    }

    /**
     * Routes the base detach through onAttachView so listener cleanup always goes with it;
     * onAttachView must call super.detachView rather than detachView, or the two methods would
     * call each other without end.
     */
    @Override
    public void detachView(BaseView view) {
        onAttachView((DualConnectContract.View2) view);
    }

    /**
     * allowConnect passes a name while forbidConnect passes an address; the repository receives
     * each string unchanged.
     */
    public void allowConnect(String devName) {
        ((AutoConnSetRepository) getModel()).allowAutoConnect(devName);
    }

    public void forbidConnect(String devAddress) {
        ((AutoConnSetRepository) getModel()).forbidAutoConnect(devAddress);
    }

    public AutoConnSetRepository createModel() {
        return new AutoConnSetRepositoryImpl();
    }

    /**
     * 解绑视图并注销监听
     *
     * @param view 视图
     */
    public void onAttachView(DualConnectContract.View2 view) {
        super.detachView(view);
        ((AutoConnSetRepository) getModel()).unregisterListeners();
    }
}
