/*
 * Registers this MVP activity as an event-bus listener once superclass creation has run, and
 * unregisters it after superclass teardown, so bus events reach it only between onCreate and
 * onDestroy.
 */
package com.huawei.fijilite.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.EventListener;

/**
 * Base Activity which supports Mvp pattern
 *
 * @param <P> Presenter
 * @param <U> View interface
 */
public abstract class BaseMvpActivity<P extends com.huawei.commonutils.mvp.presenter.IPresenter, U extends com.huawei.commonutils.mvp.view.BaseView> extends com.huawei.commonutils.mvp.view.MvpBaseActivity<P, U> implements EventListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }
}
