/*
 * A base activity that prepares the window and event plumbing before subclasses build their
 * screens. onCreate applies the theme, creates a message handler, tries a vendor display mode by
 * reflection, registers on the EventBus, and colours the status and navigation bars. onDestroy
 * undoes the handler and bus parts. Messages posted to the handler reach subclasses through
 * dispatchMessage, and postRunnable queues work on the same handler while it exists.
 */
package com.huawei.roc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.R;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ThemeHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * RocBaseCompatActivity
 */
public abstract class RocBaseCompatActivity extends BaseActivity {
    private static String TAG = "RocBaseCompatActivity";

    /**
     * Null until onCreate gets past its resources check, and null again after onDestroy.
     */
    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set theme at first
        ThemeHelper.getInstance().applyTheme(this);
        // The base class gets null instead of the saved bundle, so it restores no saved instance
        // state.
        super.onCreate(null);
        // Returning here skips the handler, bus registration and bar colours, so getHandler stays
        // null.
        if (getResources() == null) {
            return;
        }
        mHandler = new ActivityHandler(this);
        // A vendor window extension class is loaded by name and setDisplaySideMode(1) is called on
        // a wrapper built from the window's attributes. On devices without that class, each
        // reflective failure is logged and setup continues.
        initDisplayMode();
        // register EventBus
        EventBus.getInstance().register(this);

        setStatusBarColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
        // Dark mode with a black navigation bar or light mode with a white one, chosen by
        // CommonUtils.isQualifiedDevice. The navigation bar colour call needs API 21.
        if (CommonUtils.isQualifiedDevice()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, true);
                getWindow().setNavigationBarColor(ContextCompat.getColor(this,
                        com.huawei.roc.R.color.accessory_colorBlack));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, false);
                getWindow().setNavigationBarColor(ContextCompat.getColor(this,
                        com.huawei.roc.R.color.accessory_colorWhite));
            }
        }
    }

    private void initDisplayMode() {
        try {
            WindowManager.LayoutParams paramsEx = getWindow().getAttributes();
            Class layoutParamsExCls = Class
                    .forName("com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
            Object layoutParamsExObj =
                    layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class)
                            .newInstance(paramsEx);
            Method method = layoutParamsExCls.getMethod("setDisplaySideMode", int.class);
            method.invoke(layoutParamsExObj, 1);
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
        // Unregisters from the bus registered in onCreate, so the bus holds no destroyed activity.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
        // If onCreate returned early, mHandler is null here, and the resulting
        // NullPointerException is only logged.
        try {
            // Dropping all pending callbacks and messages keeps queued work from running after the
            // activity is gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        } catch (NullPointerException exp) {
            LogUtils.logDebug(TAG, "NullPointerException");
        }
    }

    /**
     * Empty by default. Subclasses override it to handle messages sent to getHandler().
     */
    protected void dispatchMessage(Message msg) {
    }

    @Override
    public void onEvent(EventMessage msg) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the activity weakly, so queued messages cannot keep a finished activity alive. A
     * collected activity makes messages no-ops.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<RocBaseCompatActivity> activityRef;

        ActivityHandler(RocBaseCompatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().dispatchMessage(msg);
            }
        }
    }

    /**
     * set statusBar color
     *
     * @param color status bar color
     */
    @Override
    public void setStatusBarColor(int color) {
        // Below API 19 only the action bar overlay feature is requested, and the colour is not
        // used. requestWindowFeature must come before content is set.
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            return;
        }

        Window window = getWindow();
        // From API 24 the given colour is drawn behind the status bar. From 19 to 23 the bar is
        // only made translucent and the colour is ignored.
        if (Build.VERSION.SDK_INT >= 24) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * post a Runnable task and move to UI message queue
     *
     * @param runnable Runable
     * @return whether the task was posted
     */
    public final boolean postRunnable(Runnable runnable) {
        // Returns false when no handler exists, meaning before onCreate, after onDestroy, or when
        // onCreate returned early.
        Handler handler = getHandler();
        return ((handler == null) ? false : handler.post(runnable));
    }

    public Handler getHandler() {
        return this.mHandler;
    }
}
