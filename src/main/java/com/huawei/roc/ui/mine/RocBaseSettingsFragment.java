package com.huawei.roc.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.huawei.accessory.base.EventMessage;
import com.huawei.roc.activity.RocBaseFragment;

/**
 * Base of the Roc touch setting tabs. While the tab is shown, onRefresh runs every
 * getRefreshInterval milliseconds (message 1); a subclass posts message 2 as the timeout of a set
 * request, on which refreshData runs.
 */
public abstract class RocBaseSettingsFragment extends RocBaseFragment {
    private static final int MSG_REFRESH = 1;

    private static final int MSG_TIMEOUT = 2;

    protected Context context;

    protected String productId;

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                onRefresh();
                sendEmptyMessageDelayed(MSG_REFRESH, getRefreshInterval());
            } else if (msg.what == MSG_TIMEOUT) {
                refreshData();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (getActivity() != null) {
            productId = getActivity().getIntent().getStringExtra("productId");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.sendEmptyMessageDelayed(MSG_REFRESH, getRefreshInterval());
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeMessages(MSG_REFRESH);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onEvent(EventMessage eventMessage) {
        handleEventMessage(eventMessage);
    }

    /**
     * A set request got no answer in time: forget it so the tab takes clicks again.
     */
    protected abstract void refreshData();

    /**
     * @return milliseconds between two onRefresh calls while the tab is shown
     */
    protected abstract int getRefreshInterval();

    /**
     * Runs periodically while the tab is shown.
     */
    protected abstract void onRefresh();

    /**
     * An app event reached the tab.
     *
     * @param eventMessage the event
     */
    public abstract void handleEventMessage(EventMessage eventMessage);
}
