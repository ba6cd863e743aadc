package com.huawei.commonutils.mvp.view;

import com.huawei.commonutils.mvp.presenter.BasePresenter;

/**
 * DefaultPresenterBinder under the name its callers use.
 *
 * @param <V> the view
 */
public class MvpViewBinderImpl<V extends BaseView> extends DefaultPresenterBinder<V> implements MvpViewBinder<V> {
    public MvpViewBinderImpl(BasePresenter presenter, V view) {
        super(presenter, view);
    }
}
