package com.huawei.commonutils.mvp.view;

import com.huawei.commonutils.mvp.presenter.BasePresenter;

/**
 * DefaultPresenterBinder under the name its callers use: attachView binds, detachView unbinds.
 *
 * @param <V> the view
 */
public class PresenterProxyImpl<V extends BaseView> extends DefaultPresenterBinder<V> implements PresenterProxy<V> {
    public PresenterProxyImpl(BasePresenter presenter, V view) {
        super(presenter, view);
    }

    @Override
    public void attachView() {
        bind();
    }

    @Override
    public void detachView() {
        unbind();
    }
}
