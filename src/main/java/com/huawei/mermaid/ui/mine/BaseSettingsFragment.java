/*
 * Shared base for the touch-setting fragments. A factory picks the subclass for a setting type and
 * stores the title, type and product id in its arguments. While resumed, each instance runs a
 * TimerTask on one Timer that posts through the host activity's postRunnable and calls onRefresh.
 * onPause cancels that task and onDestroy cancels the Timer itself. onCreate reads the product id,
 * first from the host activity and then from the arguments.
 */
package com.huawei.mermaid.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.mermaid.R;
import com.huawei.mermaid.activity.BaseFragment;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseSettingsFragment extends BaseFragment {

    protected Context hostContext;
    private Timer refreshTimer = new Timer();
    private TimerTask refreshTask;

    private String productId;

    /**
     * Types 0, 1 and 3 map to the light-hold, long-press and sliding fragments. Any other value, 2
     * included, leaves the fragment null, so null is returned and no arguments are set.
     */
    protected static Fragment createFragment(Context context, int touchSettingType, String productId) {

        BaseSettingsFragment settingsFragment = null;
        String titleStr = "";

        switch (touchSettingType) {
            case 0:
                settingsFragment = new LightHoldSettingFragment();
                titleStr = context.getResources().getString(R.string.m1_touch_settings_light_title);
                break;
            case 1:
                settingsFragment = new LongClickSettingFragment();
                titleStr = context.getResources().getString(R.string.m1_touch_settings_pressed_title);
                break;
            case 3:
                settingsFragment = new SlidingSettingFragment();
                titleStr = context.getResources().getString(R.string.base_touch_setting_slide_title);
                break;
            default:
                break;
        }

        if (null != settingsFragment) {
            Bundle args = new Bundle();
            args.putString("ARGUMENT_TITLE", titleStr);
            args.putInt("ARGUMENT_TYPE", touchSettingType);
            args.putString("ARGUMENT_ID", productId);
            settingsFragment.setArguments(args);
        }

        return settingsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops a task left from an earlier resume, so only one task per fragment is scheduled on
        // the Timer at a time.
        if (null != refreshTask) {
            refreshTask.cancel();
            refreshTask = null;
        }

        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread does not call onRefresh directly; it posts through the host
                // activity. When the host is not a MermaidTouchSettingActivity, the tick does
                // nothing.
                if (getHostActivity() instanceof MermaidTouchSettingActivity) {
                    ((MermaidTouchSettingActivity) getHostActivity()).postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                        }
                    });
                }
            }
        };

        // The first run fires at once, then every getRefreshInterval() milliseconds, which is 3600
        // unless a subclass overrides it.
        refreshTimer.schedule(refreshTask, 0, getRefreshInterval());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != refreshTask) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the Timer ends its thread, and no further task can be scheduled on it
        // afterwards.
        refreshTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = getActivity();

        if (hostContext instanceof MermaidTouchSettingActivity) {
            MermaidTouchSettingActivity activity = (MermaidTouchSettingActivity) hostContext;
            if (null != activity) {
                this.productId = activity.productId;
            }
        }

        // Runs after the activity lookup, so a non-null ARGUMENT_ID set by createFragment replaces
        // the activity's productId.
        if (null != getArguments()) {
            if (null != getArguments().getString("ARGUMENT_ID")) {
                this.productId = getArguments().getString("ARGUMENT_ID");
            }
        }

        LogUtils.logDebug("MermaidBaseSettingsFragment", "productId = " + productId);
    }

    /**
     * For any other host this returns a new Activity, which fails the instanceof check in the
     * refresh task.
     */
    private Activity getHostActivity() {
        if (hostContext instanceof MermaidTouchSettingActivity) {
            return (MermaidTouchSettingActivity) hostContext;
        } else {
            return new Activity();
        }
    }

    public String getProductId() {
        return productId;
    }

    protected int getRefreshInterval() {
        return 3600;
    }


    protected void onRefresh() {

    }
}
