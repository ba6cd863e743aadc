/*
 * Registers each fragment with EventBus in onCreate and unregisters it in onDestroy. Subclasses
 * implementing EventListener therefore receive events only between those two lifecycle calls,
 * including while stopped or hidden.
 */
package com.huawei.otter.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.EventListener;

/**
 * Base fragment that is registered for events while it exists.
 */
public abstract class OtterBaseFragment extends Fragment implements EventListener {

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
