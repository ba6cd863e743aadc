package com.huawei.commonutils.mvp.view;

import com.huawei.commonutils.mvp.presenter.BasePresenter;

/**
 * Attaches the given view to the given presenter (bind) and detaches it (unbind).
 *
 * @param <V> the view
 */
public class ViewBinderImpl<V extends BaseView> implements ViewBinder<V> {
    private final BasePresenter presenter;

    private final V view;

    public ViewBinderImpl(BasePresenter presenter, V view) {
        this.presenter = presenter;
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind() {
        presenter.attachView(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void unbind() {
        presenter.detachView(view);
    }
}
