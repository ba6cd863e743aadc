package com.huawei.mermaid.activity;

import android.graphics.Color;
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

/*
 * Compatibility workarounds for the framework side
 */
public abstract class MermaidBaseCompatActivity extends BaseActivity {

    private static final String TAG = MermaidBaseCompatActivity.class.getSimpleName();

    private Handler handler = null;

    /**
     * The theme is applied before super.onCreate so that it is in place when the base activity
     * sets itself up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // apply theme before the activity is created
        ThemeHelper.getInstance().applyTheme(this);
        // Passing null instead of savedInstanceState means the framework restores no saved state,
        // such as fragments, for this instance.
        super.onCreate(null);
        // When resources are missing, setup stops here. The handler stays null, so postRunnable
        // returns false, and the event bus registration and bar colours are skipped.
        if (getResources() == null) {
            return;
        }
        handler = new ActivityHandler(this);
        initDisplayMode();
        EventBus.getInstance().register(this);

        // Derived pages call setStatusBarColor before their own setContentView, so the pre-KitKat
        // requestWindowFeature branch is still allowed.
        setStatusBarColor(ContextCompat.getColor(this, R.color.emui_color_subbg));

        // Qualified devices get dark mode with a black navigation bar. All others get light mode
        // with a white one. Both branches need Lollipop or later for setNavigationBarColor.
        if (CommonUtils.isQualifiedDevice()) {
            // Add the ability to change the color of the navigation bar, set the flag,
            // and the content can use this flag
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, true);
                getWindow().setNavigationBarColor(Color.BLACK);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, false);
                getWindow().setNavigationBarColor(ContextCompat.getColor(this,
                        com.huawei.mermaid.R.color.accessory_colorWhite));
            }
        }
    }

    /**
     * Calls a vendor-specific LayoutParamsEx through reflection with side mode 1. Where the class
     * or method is absent or fails, the error is only logged and the activity goes on unchanged.
     */
    private void initDisplayMode() {
        try {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            Class<?> windowManagerEx = Class.forName("com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
            Constructor con = windowManagerEx.getConstructor(WindowManager.LayoutParams.class);
            Object mEx = con.newInstance(attrs);
            Method setDisplaySideModeMethod;
            setDisplaySideModeMethod = windowManagerEx.getMethod("setDisplaySideMode", int.class);
            setDisplaySideModeMethod.invoke(mEx, 1);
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
    protected void onDestroy() {
        if (handler != null) {
            EventBus.getInstance().unregister(this);
            // Dropping every pending callback and message keeps queued work from running after
            // destroy. Nulling the handler makes later postRunnable calls return false.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStatusBarColor(int color) {
        // Below KitKat only the action bar overlay is requested and the color argument is unused.
        // KitKat to M uses a translucent status bar instead of a color. N and later paint the
        // given color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEvent(EventMessage event) {
        // No Operation

    }

    /**
     * Posts a runnable to this activity's handler.
     *
     * @param runnable Runnable
     * @return {@code true} if the operation succeeded, or {@code false} otherwise
     */
    public final boolean postRunnable(Runnable runnable) {
        // Returns false instead of posting when no handler exists, for example after onDestroy or
        // when onCreate returned early.
        Handler handler = getHandler();
        return handler != null && handler.post(runnable);
    }

    /**
     * getHandler.
     *
     * @return Handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Handles messages sent to this Activity by a call to {@link #getHandler()}. This method will be called on
     * the UI thread.
     *
     * @param msg - The handler message posted to the handler.
     */
    protected void dispatchMessage(Message msg) {
        // No UI operation is added
    }

    /**
     * Static, with a weak reference, so messages still queued do not keep a finished activity
     * alive. Messages arriving after the activity is collected are dropped.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<MermaidBaseCompatActivity> activityRef;

        /**
         * ActivityHandler constructor method.
         *
         * @param activity MermaidBaseCompatActivity
         */
        ActivityHandler(MermaidBaseCompatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().dispatchMessage(msg);
            }
        }
    }
}
