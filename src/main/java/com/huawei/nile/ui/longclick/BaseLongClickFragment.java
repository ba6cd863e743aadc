package com.huawei.nile.ui.longclick;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.EventListener;

/**
 * Base of the Nile touch setting pages: registered with EventBus from onCreate until onDestroy,
 * and initData runs once the host activity is created.
 */
public abstract class BaseLongClickFragment extends Fragment implements EventListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Request code of the page (its refresh period in milliseconds).
     */
    protected abstract int getRequestCode();

    /**
     * Loads the page's data once the host activity is created.
     */
    protected abstract void initData();
}
