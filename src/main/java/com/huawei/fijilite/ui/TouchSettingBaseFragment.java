/*
 * Base for the four touch-setting tabs: it builds the matching subclass with its arguments and
 * polls refresh on a Timer while resumed. createFragment picks the class by type and stores title,
 * type and product id in the arguments. onCreate takes productId from the host activity and lets
 * the argument replace it. onResume schedules a fresh TimerTask that posts refresh through the
 * host activity, onPause cancels that task, and onDestroy cancels the Timer itself.
 */
package com.huawei.fijilite.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.accessory.ui.mine.ReconnectHelper;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.mvp.presenter.IPresenter;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.fijilite.R;
import com.huawei.fijilite.activity.BaseMvpActivity;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TouchSettingBaseFragment<P extends IPresenter, U extends BaseView> extends BaseMvpActivity<P, U> {
    /**
     * One Timer per fragment; once onDestroy cancels it, it cannot schedule again.
     */
    Timer pollTimer = new Timer();
    /**
     * Set in onCreate to the hosting activity; getTouchActivity and getController only use it when
     * it is a FijiLiteTouchSettingActivity.
     */
    Context hostActivity;
    public String productId;
    TimerTask pollTask;
    protected static TouchSettingBaseFragment createFragment(Context context,int type,String id) {
        TouchSettingBaseFragment fragment = null;
        String title = "";
        // Types 0 to 3 map to double click, long press, slide and pinch; any other type leaves
        // fragment null and the method returns null.
        switch(type) {
            case 0:
                fragment = new DoubleClickSettingFragment();
                title = context.getResources().getString(R.string.m1_touch_settings_light_title);
                break;
            case 1:
                fragment = new HoldSettingFragment();
                title = context.getResources().getString(R.string.m1_touch_settings_pressed_title);
                break;
            case 2:
                fragment = new SlidingSettingFragment();
                title = context.getResources().getString(R.string.base_touch_setting_slide_title);
                break;
            case 3:
                fragment = new PinchSettingFragment();
                title = context.getResources().getString(R.string.fijilite_pinch);
                break;
        }
        if (fragment == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("ARGUMENT_TITLE", title);
        bundle.putInt("ARGUMENT_TYPE", type);
        bundle.putString("ARGUMENT_ID", id);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onResume() {
        super.onResume();
        // A cancelled TimerTask cannot be scheduled again, so each resume drops the old task and
        // builds a new one.
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        pollTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread, so refresh is posted through the activity
                // rather than called directly; nothing is posted if the host is not the touch
                // activity.
                FijiLiteTouchSettingActivity activity = getTouchActivity();
                if (activity != null) {
                    activity.postRunnable(new Runnable() {
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        };
        // Starts with no delay and repeats every getRefreshInterval milliseconds; 3600 gives a
        // tick every 3.6 seconds.
        pollTimer.schedule(pollTask, 0, getRefreshInterval());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the task stops ticks while paused; the Timer stays alive for the next
        // onResume.
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pollTimer.cancel();
    }

    protected void refresh() {
    }

    protected int getRefreshInterval() {
        // 60 * 60 = 3600, which onResume uses as milliseconds.
        return 60 * 60;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // Assumes the host is FijiLiteTouchSettingActivity, since the cast throws otherwise; a
        // non-null argument id below replaces this value.
        productId = ((FijiLiteTouchSettingActivity)hostActivity).productId;
        if (getArguments() != null && getArguments().getString("ARGUMENT_ID") != null) {
            productId = getArguments().getString("ARGUMENT_ID");
        }
        LogUtils.logDebug("HeroBaseSettingsFragment", "productId = " + productId);
    }

    protected FijiLiteTouchSettingActivity getTouchActivity() {
        if (!(hostActivity instanceof FijiLiteTouchSettingActivity)) {
            return null;
        }
        return (FijiLiteTouchSettingActivity)hostActivity;
    }

    /**
     * Returns the host's ReconnectHelper, or null when the fragment is hosted elsewhere or
     * onCreate has not yet set hostActivity.
     */
    public ReconnectHelper getController() {
        FijiLiteTouchSettingActivity activity;
        if (hostActivity instanceof FijiLiteTouchSettingActivity) {
            activity = (FijiLiteTouchSettingActivity)hostActivity;
            return activity.getController();
        }
        return null;
    }
}
