package com.huawei.mermaid.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.EventListener;

/*
 * Base fragment that registers itself with the event bus
 */
public abstract class BaseFragment extends Fragment implements EventListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Register with the event bus
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Unregister from the event bus
        EventBus.getInstance().unregister(this);
    }

}
