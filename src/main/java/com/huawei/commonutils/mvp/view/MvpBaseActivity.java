package com.huawei.commonutils.mvp.view;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.commonutils.mvp.presenter.IPresenter;

/**
 * A page fragment with a presenter: creates the presenter (createPresenter) when the fragment is
 * created and attaches its view (getUiView) to it, and detaches the view when it is destroyed.
 * Either may be null, and then nothing is attached.
 *
 * @param <P> the presenter
 * @param <U> the view the presenter is attached to
 */
public abstract class MvpBaseActivity<P extends IPresenter, U extends BaseView> extends Fragment {
    private P presenter;

    private U uiView;

    /**
     * @return the presenter of this page, or null for none
     */
    public abstract P createPresenter();

    /**
     * @return the view attached to the presenter, or null for none
     */
    public abstract U getUiView();

    /**
     * @return the presenter made by createPresenter in onCreate
     */
    public P getPresenter() {
        return presenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        uiView = getUiView();
        if (presenter instanceof BasePresenter && uiView != null) {
            ((BasePresenter) presenter).attachView(uiView);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter instanceof BasePresenter && uiView != null) {
            ((BasePresenter) presenter).detachView(uiView);
        }
    }
}
