/*
 * Stores an activity view and a model, then calls the init hook, which runs before any subclass
 * constructor body.
 */
package com.huawei.productfeature.dora.presenter;

import android.app.Activity;

public class BasePresenter<V extends Activity, M> {

    private static final String TAG = "c";

    protected V view;

    protected M model;

    public BasePresenter(V view, M model) {
        this.view = view;
        this.model = model;
        init();
    }

    protected void init() {

    }
}
