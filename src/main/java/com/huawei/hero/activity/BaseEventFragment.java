/*
 * Base fragment that registers itself with the EventBus singleton when created and unregisters
 * when destroyed, so a subclass's EventListener callback receives events only during that span.
 */
package com.huawei.hero.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.EventListener;

public abstract class BaseEventFragment extends Fragment implements EventListener {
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
