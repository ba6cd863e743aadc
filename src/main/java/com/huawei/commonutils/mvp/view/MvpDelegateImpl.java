package com.huawei.commonutils.mvp.view;

import com.huawei.commonutils.mvp.presenter.BasePresenter;

/**
 * DefaultPresenterBinder under the name its callers use: attach binds, detach unbinds.
 *
 * @param <V> the view
 */
public class MvpDelegateImpl<V extends BaseView> extends DefaultPresenterBinder<V> implements MvpDelegate<V> {
    public MvpDelegateImpl(BasePresenter presenter, V view) {
        super(presenter, view);
    }

    @Override
    public void attach() {
        bind();
    }

    @Override
    public void detach() {
        unbind();
    }
}
