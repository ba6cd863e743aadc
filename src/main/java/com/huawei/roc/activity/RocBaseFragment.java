/*
 * Base fragment on the shared EventBus from onCreate to onDestroy. Subclasses get events through
 * EventListener, and each instance is unregistered once destroyed.
 */
package com.huawei.roc.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.EventListener;

/**
 * RocBaseFragment
 */
public abstract class RocBaseFragment extends Fragment implements EventListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register EventBus
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

}
