package com.huawei.accessory.ui.nps.presenter;

import android.app.Activity;

/**
 * nps问卷调查模板
 */

public class BasePresenter<V extends Activity, M> {
    private static final String TAG = "a";
    // view
    protected V view;
    // model
    protected M model;

    /**
     * nps构造函数
     *
     * @param v mvp的view
     * @param m mvp 的model
     */
    public BasePresenter(V v, M m) {
        this.view = v;
        this.model = m;
        // init() runs inside this constructor, before any subclass field initializers have run.
        init();
    }

    /**
     * mvp 初始化接口，目前还没有用到
     */
    protected void init() {
    }
}
