package com.huawei.productfeature.hearing.base.mvp;

/**
 * Presenter of a hearing fragment. Construction sets view and model and runs init, which runs
 * onInit; subclasses hook either one. Both run before the subclass's own field initialisers.
 *
 * @param <V> the fragment
 * @param <M> the model
 */
public abstract class BaseFragmentPresenter<V, M> {
    protected V view;

    protected M model;

    public BaseFragmentPresenter(V view, M model) {
        this.view = view;
        this.model = model;
        init();
    }

    protected void init() {
        onInit();
    }

    protected void onInit() {
    }
}
