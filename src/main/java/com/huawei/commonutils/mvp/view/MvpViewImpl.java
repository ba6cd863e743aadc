package com.huawei.commonutils.mvp.view;

import com.huawei.commonutils.mvp.presenter.BasePresenter;

/**
 * Attaches the given view to the given presenter (attach) and detaches it (detach).
 *
 * @param <V> the view
 */
public class MvpViewImpl<V extends BaseView> implements MvpView<V> {
    private final BasePresenter presenter;

    private final V view;

    public MvpViewImpl(BasePresenter presenter, V view) {
        this.presenter = presenter;
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach() {
        presenter.attachView(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void detach() {
        presenter.detachView(view);
    }
}
