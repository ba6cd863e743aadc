package com.huawei.commonutils.mvp.view;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.huawei.commonutils.mvp.presenter.BasePresenter;

/**
 * A page with a presenter. onCreate shows the layout of getLayoutId, attaches the view of
 * provideView to the presenter of providePresenter, then runs initView, initData and initListener
 * in that order; onDestroy detaches the view again.
 */
public abstract class BaseAppCompatActivity extends FragmentActivity {
    private BasePresenter presenter;

    private BaseView view;

    /**
     * @return the presenter of this page
     */
    public abstract BasePresenter providePresenter();

    /**
     * @return the view attached to the presenter
     */
    public abstract BaseView provideView();

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * @return the presenter made by providePresenter in onCreate
     */
    public BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * @return this page, the context its view works in
     */
    public Context getContext() {
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        presenter = providePresenter();
        view = provideView();
        if (presenter != null && view != null) {
            presenter.attachView(view);
        }
        initView();
        initData();
        initListener();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null && view != null) {
            presenter.detachView(view);
        }
    }
}
