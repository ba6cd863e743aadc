/*
 * Base for the touch-setting tab fragments: a static factory builds the double-click or long-click
 * fragment and puts its title and type in the arguments. Each instance owns a Timer that, while
 * the fragment is resumed, repeatedly asks the host WalrusTouchSettingActivity to run onRefresh on
 * its thread. onCreate copies the host's productId, which subclasses read through getProductId2. A
 * main-looper UiHandler turns messages 1 and 2 into refreshData calls.
 */
package com.huawei.walrus.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.huawei.accessory.R;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.walrus.activity.BaseEventFragment;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseSettingsFragment extends BaseEventFragment {
    private static final String TAG = "WalrusBaseSettingsFragment";

    Context context;
    /**
     * Bound to the main looper, so refreshData runs on the UI thread even for messages sent with a
     * delay.
     */
    public Handler handler = new UiHandler(Looper.getMainLooper());
    private TimerTask refreshTask;
    private Timer timer;
    private String productId;

    protected BaseSettingsFragment() {
        // One Timer per instance, created here and cancelled only in onDestroy; a cancelled Timer
        // rejects new tasks, so onResume must not run again on this instance after onDestroy.
        timer = new Timer();
    }

    /**
     * Type 0 gives the double-click fragment and 1 the long-click fragment; any other type returns
     * null and builds no arguments.
     */
    protected static BaseSettingsFragment createFragment(Context context,
                                                         int fragmentType) {
        BaseSettingsFragment fragment = null;
        String title = "";
        switch (fragmentType) {
            case 0:
                fragment = new DoubleClickSettingFragment();
                title = context.getString(R.string.accessory_walrus_settings_double_click);
                break;
            case 1:
                fragment = new LongClickSettingFragment();
                title = context.getString(R.string.accessory_walrus_settings_long_click);
                break;
            default:
                break;
        }
        if (fragment == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("ARGUMENT_TITLE", title);
        bundle.putInt("ARGUMENT_TYPE", fragmentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancelling the old task first keeps at most one refresh task scheduled, even if onResume
        // runs twice without onPause.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        refreshTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread, so onRefresh is handed to the activity through
                // postRunnable instead of being called here.
                Activity activity = getHostActivity();
                if (activity instanceof WalrusTouchSettingActivity) {
                    ((WalrusTouchSettingActivity) activity)
                            .postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    onRefresh();
                                }
                            });
                }
            }
        };
        // Runs at once and then every getRefreshInterval() milliseconds, e.g. every 3600 ms by
        // default or every 2200 ms in the double-click tab.
        timer.schedule(refreshTask, 0, getRefreshInterval());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The host must be a WalrusTouchSettingActivity, or this cast fails. productId is whatever
        // the activity field holds now; the activity fills it from its intent in its onResume.
        WalrusTouchSettingActivity activity = (WalrusTouchSettingActivity) context;
        if (activity != null) {
            productId = activity.productId;
        }
        LogUtils.logDebug(TAG, "productId = " + productId);
    }

    protected Activity getHostActivity() {
        // The bare Activity fallback fails the instanceof check in the refresh task, so nothing is
        // posted when the host is not the settings activity.
        return context instanceof WalrusTouchSettingActivity ? (WalrusTouchSettingActivity) context
                : new Activity();
    }

    protected int getRefreshInterval() {
        // Milliseconds between refresh ticks, used as the Timer period.
        return 3600;
    }

    protected void onRefresh() {
    }

    protected abstract void refreshData();

    public String getProductId2() {
        return productId;
    }

    class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages 1 and 2 both lead to refreshData; other codes are ignored.
            switch (msg.what) {
                case 1:
                case 2:
                    refreshData();
                    break;
                default:
                    break;
            }
        }
    }
}
