/*
 * Base activity for the Otter screens. It applies the theme before creation, colours the status
 * and navigation bars according to whether the device is qualified, and routes handler messages
 * and event-bus events to two hooks that subclasses override. onCreate registers the activity with
 * EventBus and creates a handler that holds the activity only weakly. onDestroy unregisters the
 * activity and drops any pending messages. Both hooks are empty here.
 */
package com.huawei.otter.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ThemeHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base activity of the Otter screens.
 */
public abstract class OtterBaseCompatActivity extends BaseActivity {

    /**
     * Log tag for the reflection failures logged by initDisplayMode.
     */
    private static final String TAG = "OtterBaseCompatActivity";
    /**
     * Created in onCreate only when resources are available. It is null before that, after an
     * early return, and after onDestroy.
     */
    private Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate runs, so the base class's creation already
        // uses the chosen theme.
        ThemeHelper.getInstance().applyTheme(this);
        super.onCreate(null);
        // On this early return the activity gets no handler, no EventBus registration and no bar
        // colours. onDestroy's handler call then throws a NullPointerException, which its catch
        // absorbs.
        if (getResources() == null) {
            return;
        }
        // Holding the activity weakly means queued messages do not keep a finished activity
        // reachable.
        this.handler = new WeakActivityHandler(this);
        initDisplayMode();
        EventBus.getInstance().register(this);
        setStatusBarColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
        // Qualified devices get dark mode on and a black navigation bar; other devices get dark
        // mode off and a white bar. Both branches act only on API 21 and up, where
        // Window.setNavigationBarColor exists.
        if (CommonUtils.isQualifiedDevice()) {
            if (Build.VERSION.SDK_INT >= 21) {
                CommonUtils.setDarkMode(this, true);
                getWindow().setNavigationBarColor(
                    ContextCompat.getColor(this, com.huawei.otter.R.color.accessory_colorBlack));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                CommonUtils.setDarkMode(this, false);
                getWindow().setNavigationBarColor(
                    ContextCompat.getColor(this, com.huawei.otter.R.color.accessory_colorWhite));
            }
        }
    }

    /**
     * Sets the display side mode through the vendor window extension, looked up by reflection.
     */
    private void initDisplayMode() {
        try {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The extension class is reached by reflection, so the activity still starts on
            // devices where the class is absent.
            Class layoutParamsExClassName = Class.forName(
                    "com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
            Constructor constructor = layoutParamsExClassName.getConstructor(
                    WindowManager.LayoutParams.class);
            // The wrapper is built around the window's own current LayoutParams, and the side mode
            // (value 1) is set through that wrapper.
            Object layoutParamsExObject = constructor.newInstance(layoutParams);
            Method displaySideModeMethod = layoutParamsExClassName.getMethod("setDisplaySideMode", int.class);
            int displayModeNormal = 1;
            displaySideModeMethod.invoke(layoutParamsExObject, displayModeNormal);
        } catch (ClassNotFoundException e) {
            LogUtils.logError(TAG, "initDisplayMode invalide class");
        } catch (NoSuchMethodException e) {
            LogUtils.logError(TAG, "initDisplayMode invalide method");
        } catch (SecurityException e) {
            LogUtils.logError(TAG, "initDisplayMode SecurityException");
        } catch (IllegalArgumentException e) {
            LogUtils.logError(TAG, "initDisplayMode invalide argument");
        } catch (InstantiationException e) {
            LogUtils.logError(TAG, "initDisplayMode InstantiationException");
        } catch (IllegalAccessException e) {
            LogUtils.logError(TAG, "initDisplayMode IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.logError(TAG, "initDisplayMode InvocationTargetException");
        }
    }

    private static class WeakActivityHandler extends Handler {
        private final WeakReference<OtterBaseCompatActivity> activityRef;

        WeakActivityHandler(OtterBaseCompatActivity otherActivity) {
            activityRef = new WeakReference<>(otherActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped instead of
            // being delivered.
            if (activityRef.get() != null) {
                activityRef.get().onMessage(msg);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
        try {
            // Passing null removes every pending message and callback, so nothing reaches
            // onMessage after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * set status bar color
     *
     * @param color int
     */
    @Override
    public void setStatusBarColor(int color) {
        // Below API 19 only the action-bar overlay feature is requested. On API 19 to 23 the
        // status bar is made translucent and the colour argument is not applied. From API 24 the
        // bar background is drawn and the colour is set.
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else if (Build.VERSION.SDK_INT >= 24) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Receives messages sent to the handler, on the thread whose Looper the handler was created
     * with (the one running onCreate). The default implementation ignores them.
     */
    protected void onMessage(Message msg) {
    }

    /**
     * onEvent(EventMessage message)
     *
     * @param message Event
     */
    @Override
    public void onEvent(EventMessage message) {
    }

}
