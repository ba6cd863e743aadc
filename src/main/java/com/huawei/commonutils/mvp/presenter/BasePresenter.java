package com.huawei.commonutils.mvp.presenter;

import com.huawei.commonutils.mvp.model.BaseModel;
import com.huawei.commonutils.mvp.view.BaseView;

/**
 * Presenter base: holds the attached view and the model, which it creates when the first view is
 * attached. Work for the view is skipped while no view is attached (isViewDetached).
 *
 * @param <V> the view
 * @param <M> the model
 */
public abstract class BasePresenter<V extends BaseView, M extends BaseModel> implements IPresenter {
    private V view;

    private M model;

    /**
     * Attaches the view, creating the model first if there is none yet, then calls bindView.
     */
    @SuppressWarnings("unchecked")
    public void attachView(V view) {
        this.view = view;
        if (model == null) {
            model = (M) onCreateModel();
        }
        bindView(view);
    }

    /**
     * Called once a view is attached.
     */
    public void bindView(V view) {
    }

    /**
     * Detaches the view, if it is the one attached.
     */
    public void detachView(V view) {
        if (this.view == view) {
            this.view = null;
        }
    }

    /**
     * @return the model the presenter works on, made by createModel
     */
    public BaseModel onCreateModel() {
        return createModel();
    }

    /**
     * @return a new model; a presenter that has none returns null
     */
    public M createModel() {
        return null;
    }

    public V getView() {
        return view;
    }

    public M getModel() {
        return model;
    }

    public boolean isViewDetached() {
        return view == null;
    }
}
