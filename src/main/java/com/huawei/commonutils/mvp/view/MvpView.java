package com.huawei.commonutils.mvp.view;

/**
 * Attaches a view to its presenter and detaches it again.
 *
 * @param <V> the view
 */
public interface MvpView<V extends BaseView> {
    void attach();

    void detach();
}
