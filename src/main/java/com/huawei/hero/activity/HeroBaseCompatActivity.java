/*
 * Base activity that applies the theme, window display mode, status and navigation bar colours,
 * and EventBus registration on creation, and undoes the registration on destroy. It owns a
 * main-thread Handler whose messages go to the overridable onMessage hook, and postRunnable posts
 * through that Handler. The Handler exists only from onCreate until onDestroy, so posting outside
 * that window fails.
 */
package com.huawei.hero.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ThemeHelper;
import com.huawei.hero.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class HeroBaseCompatActivity extends BaseActivity {
    /**
     * Log tag used by the reflection error messages in initDisplayMode.
     */
    private static String TAG = "HeroBaseCompatActivity";

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity in
     * memory; once it is collected, messages are dropped instead of delivered.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<HeroBaseCompatActivity> activityRef;

        ActivityHandler(HeroBaseCompatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().onMessage(msg);
            }
        }
    }

    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views created during base setup
        // already use it.
        ThemeHelper.getInstance().applyTheme(this);
        // The saved state is not handed to the superclass, so the base class gets null here.
        super.onCreate(null);

        // Returning early leaves mHandler null and skips EventBus registration, so postRunnable
        // then returns false.
        if (getResources() == null){
            return;
        }

        // Created on the thread running onCreate, so messages and posted runnables run on that
        // thread's looper.
        mHandler = new ActivityHandler(this);
        initDisplayMode();
        EventBus.getInstance().register(this);

        setStatusBarColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
        // Qualified devices get dark mode with a black navigation bar, others light mode with a
        // white one; both need Lollipop for setNavigationBarColor.
        if (CommonUtils.isQualifiedDevice()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, true);
                getWindow().setNavigationBarColor(0xFF000000);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, false);
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.accessory_colorWhite));
            }
        }
    }

    // Sets display side mode 1 on the window attributes through the vendor LayoutParamsEx, if it exists.
    private void initDisplayMode() {
        // Any reflection failure is only logged, so the activity still starts where the vendor
        // class or method does not exist.
        try {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
            Constructor<?> layoutParamsExCon = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = layoutParamsExCon.newInstance(layoutParams);

            Method setDisplaySideModeMethod = layoutParamsExCls.getMethod("setDisplaySideMode", int.class);
            setDisplaySideModeMethod.invoke(layoutParamsExObj, 1);
        } catch (ClassNotFoundException e) {
            LogUtils.logError(TAG, "initDisplayMode invalid class");
        } catch (NoSuchMethodException e) {
            LogUtils.logError(TAG, "initDisplayMode invalid method");
        } catch (SecurityException e) {
            LogUtils.logError(TAG, "initDisplayMode SecurityException");
        } catch (IllegalArgumentException e) {
            LogUtils.logError(TAG, "initDisplayMode invalid argument");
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
        // Unregistering first stops events from reaching the activity while it is torn down.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
        if (mHandler != null) {
            // A null token removes every pending message and runnable; nulling the field then
            // makes postRunnable return false.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setStatusBarColor(int color) {
        // Below API 19 only the overlay feature is requested. From 19 to before N the status bar
        // is made translucent and the colour argument is ignored. From N the colour is applied
        // directly.
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Called on the Handler's thread for each message that reaches the Handler while the activity
     * is still reachable.
     */
    protected void onMessage(Message msg) {
    }

    /**
     * Returns false when no Handler exists (before onCreate set it, after an early return, or
     * after onDestroy); otherwise returns Handler.post's result.
     */
    public final boolean postRunnable(Runnable runnable) {
        Handler handler = getHandler();

        if (null == handler) {
            return false;
        }

        return handler.post(runnable);
    }

    public Handler getHandler(){
        return mHandler;
    }

    /**
     * Empty by default; subclasses override it to react to events received while registered.
     */
    @Override
    public void onEvent(EventMessage event) {
    }
}
