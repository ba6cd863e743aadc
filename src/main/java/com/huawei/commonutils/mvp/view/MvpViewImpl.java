package com.huawei.commonutils.mvp.view;

import com.huawei.commonutils.mvp.presenter.BasePresenter;

/**
 * MvpDelegateImpl under the name its callers use.
 *
 * @param <V> the view
 */
public class MvpViewImpl<V extends BaseView> extends MvpDelegateImpl<V> implements MvpView<V> {
    public MvpViewImpl(BasePresenter presenter, V view) {
        super(presenter, view);
    }
}
