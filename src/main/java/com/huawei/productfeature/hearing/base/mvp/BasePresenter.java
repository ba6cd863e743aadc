package com.huawei.productfeature.hearing.base.mvp;

/**
 * Presenter of a hearing activity. onBind runs once the view and model are set (at construction);
 * onAttached is for the view to call when its page comes to the front.
 *
 * @param <V> the view
 * @param <M> the model
 */
public abstract class BasePresenter<V, M> {
    protected V view;

    protected M model;

    public BasePresenter(V view, M model) {
        this.view = view;
        this.model = model;
        onBind();
    }

    protected void onBind() {
    }

    protected void onAttached() {
    }
}
