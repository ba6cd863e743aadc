package com.huawei.commonutils.mvp.view;

import com.huawei.commonutils.mvp.presenter.BasePresenter;

/**
 * Attaches the given view to the given presenter (attachView) and detaches it (detachView).
 *
 * @param <V> the view
 */
public class PresenterProxyImpl<V extends BaseView> implements PresenterProxy<V> {
    private final BasePresenter presenter;

    private final V view;

    public PresenterProxyImpl(BasePresenter presenter, V view) {
        this.presenter = presenter;
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attachView() {
        presenter.attachView(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void detachView() {
        presenter.detachView(view);
    }
}
