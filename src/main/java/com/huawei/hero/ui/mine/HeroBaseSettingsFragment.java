/*
 * Base for the touch-setting pages hosted by HeroTouchSettingActivity. The createFragment factory
 * picks the subclass for a touch type and packs the title, type and product id into its arguments,
 * and onCreate reads the product id back. While the fragment is resumed, a single TimerTask on the
 * fragment's Timer passes refresh to the activity's postRunnable at the period the subclass
 * returns from getRefreshInterval. onPause cancels that task and onDestroy cancels the Timer
 * itself. Subclasses reach the host through getTouchActivity and getDeviceSettings, and both
 * return null when the host is some other activity.
 */
package com.huawei.hero.ui.mine;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.accessory.ui.mine.ReconnectHelper;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.hero.R;
import com.huawei.hero.activity.BaseEventFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Touch settings fragment base
 *
 */
public abstract class HeroBaseSettingsFragment extends BaseEventFragment {
    private static final String TAG = "HeroBaseSettingsFragment";

    protected static final String ARGUMENT_TITLE = "ARGUMENT_TITLE";

    protected static final String ARGUMENT_TYPE = "ARGUMENT_TYPE";

    protected static final String ARGUMENT_ID = "ARGUMENT_ID";

    /**
     * Starts as the host activity's productId in onCreate and is replaced by the ARGUMENT_ID
     * argument when that argument is present.
     */
    public String productId;

    /**
     * Host captured in onCreate; it is null until then, so getTouchActivity and getDeviceSettings
     * return null before onCreate.
     */
    Context activity;

    /**
     * The one live refresh task: it is replaced on every resume and cleared on pause, so at most
     * one task is scheduled at a time.
     */
    TimerTask refreshTask;

    /**
     * One timer per fragment instance; its background thread runs the tasks, and once onDestroy
     * cancels it the timer takes no new tasks.
     */
    Timer timer = new Timer();

    /**
     * Create touch detail fragment
     *
     * @param context context used to resolve the title
     * @param touchType touch type: 0 double click, 1 hold, 3 slide
     * @param id product id
     * @return HeroBaseSettingsFragment, or null for an unknown touch type
     */
    protected static HeroBaseSettingsFragment createFragment(
        Context context, int touchType, String id) {
        HeroBaseSettingsFragment fragment = null;
        String title = "";
        // Only types 0, 1 and 3 map to a page. For example, touchType 1 yields a
        // HeroHoldSettingFragment with the pressed title, while 2 or any other value falls to
        // default and the method returns null without building a Bundle.
        switch (touchType) {
            case 0:
                title = context.getResources()
                    .getString(R.string.m1_touch_settings_light_title);
                fragment = new HeroDoubleClickSettingFragment();
                break;
            case 1:
                title = context.getResources()
                    .getString(R.string.m1_touch_settings_pressed_title);
                fragment = new HeroHoldSettingFragment();
                break;
            case 3:
                title = context.getResources()
                    .getString(R.string.base_touch_setting_slide_title);
                fragment = new HeroSlideSettingFragment();
                break;
            default:
                break;
        }
        if (fragment == null) {
            return fragment;
        }
        // The arguments carry the id so that onCreate can prefer it over the activity's productId.
        Bundle b = new Bundle();
        b.putString(ARGUMENT_TITLE, title);
        b.putInt(ARGUMENT_TYPE, touchType);
        b.putString(ARGUMENT_ID, id);

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A task left over from an earlier resume is cancelled first, so two tasks never tick on
        // the same timer.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer thread, so refresh is handed to the activity's
                // postRunnable; when the host is not a HeroTouchSettingActivity the tick is
                // dropped.
                HeroTouchSettingActivity activity = getTouchActivity();
                if (activity != null) {
                    activity.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        };
        // The delay is 0 and the period is in milliseconds: with 3600 the first refresh is posted
        // at once, then again at 3600 ms, 7200 ms and so on.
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
        // Ends the timer thread and drops anything still scheduled on it.
        timer.cancel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Requires the host to be a HeroTouchSettingActivity; its productId serves as the default
        // when the arguments hold no id.
        productId = ((HeroTouchSettingActivity) activity).productId;
        if (getArguments() != null && getArguments().getString(ARGUMENT_ID) != null) {
            productId = getArguments().getString(ARGUMENT_ID);
        }
        LogUtils.logDebug(TAG, "productId = " + productId);
    }

    /**
     * get touch setting activity.
     *
     * @return HeroTouchSettingActivity
     */
    protected HeroTouchSettingActivity getTouchActivity() {
        if (activity instanceof HeroTouchSettingActivity) {
            return (HeroTouchSettingActivity) activity;

        }
        return null;
    }

    /**
     * get the helper held by the touch setting activity.
     *
     * @return ReconnectHelper, or null if not attached to HeroTouchSettingActivity
     */
    public ReconnectHelper getDeviceSettings() {
        if (activity instanceof HeroTouchSettingActivity) {
            return ((HeroTouchSettingActivity) activity).getPagerAdapter();
        }
        return null;
    }

    /**
     * getProductId.
     *
     * @return String.
     */
    public String getProductId() {
        return productId;
    }

    /**
     * get refresh interval
     *
     * @return refresh interval
     */
    protected int getRefreshInterval() {
        return 3600;
    }

    /**
     * override refresh
     */
    protected void refresh() {
        // override
    }

}
