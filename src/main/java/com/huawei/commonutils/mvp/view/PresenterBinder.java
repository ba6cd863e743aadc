package com.huawei.commonutils.mvp.view;

/**
 * Attaches a view to its presenter and detaches it again.
 *
 * @param <V> the view
 */
public interface PresenterBinder<V extends BaseView> {
    void bind();

    void unbind();
}
