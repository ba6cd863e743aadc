package com.huawei.commonutils.mvp.view;

import com.huawei.commonutils.mvp.presenter.BasePresenter;

/**
 * DefaultPresenterBinder under the name its callers use.
 *
 * @param <V> the view
 */
public class ViewBinderImpl<V extends BaseView> extends DefaultPresenterBinder<V> implements ViewBinder<V> {
    public ViewBinderImpl(BasePresenter presenter, V view) {
        super(presenter, view);
    }
}
