/*
 * Abstract fragment base that registers itself with the shared EventBus in onCreate and
 * unregisters in onDestroy. Subclasses get EventListener callbacks between those two points.
 */
package com.huawei.walrus.activity;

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
