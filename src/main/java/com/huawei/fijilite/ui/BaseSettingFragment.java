package com.huawei.fijilite.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.accessory.base.EventMessage;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.commonutils.mvp.presenter.MvpPresenter;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.commonutils.mvp.view.MvpView;

/**
 * Base of the touch tabs that work through a contract presenter (slide, pinch). The presenter
 * comes from createPresenter when the fragment is created; the tab's view (getMvpView) then
 * attaches itself to it and detaches again when the fragment is destroyed. Bus messages go to
 * onConnectionStateChanged.
 */
public abstract class BaseSettingFragment extends TouchSettingBaseFragment<MvpPresenter, BaseView>
        implements BaseView {
    /**
     * @return the view the presenter reports to, normally this fragment
     */
    public abstract MvpView getMvpView();

    /**
     * A message from the event bus (connection changes among them).
     *
     * @param msg the message
     */
    public abstract void onConnectionStateChanged(EventMessage msg);

    @Override
    public BaseView getUiView() {
        // Attached through getMvpView in onCreate instead.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MvpView mvpView = getMvpView();
        if (mvpView != null) {
            mvpView.attach();
        }
    }

    @Override
    public void onDestroy() {
        MvpView mvpView = getMvpView();
        if (mvpView != null) {
            mvpView.detach();
        }
        super.onDestroy();
    }

    /**
     * Attaches this fragment to its presenter, which then reports to it.
     */
    @SuppressWarnings("unchecked")
    public void attach() {
        if (getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).attachView(this);
        }
    }

    /**
     * Detaches this fragment from its presenter; later answers are dropped.
     */
    @SuppressWarnings("unchecked")
    public void detach() {
        if (getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).detachView(this);
        }
    }

    @Override
    public void onEvent(EventMessage message) {
        onConnectionStateChanged(message);
    }
}
