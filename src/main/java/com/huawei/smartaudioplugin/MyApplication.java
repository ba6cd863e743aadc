/*
 * Application class for the plugin process. attachBaseContext installs MultiDex, and onCreate then
 * initialises the shared singletons, suppresses the platform's hidden API warning by reflection
 * and runs the FileUtils OTA cleanup calls. After super.onCreate it starts loading the audio
 * configuration on a worker thread. onTerminate releases the lifecycle manager and checks the
 * device context.
 */
package com.huawei.smartaudioplugin;

import android.app.Application;
import android.content.Context;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.LocaleManager;
import com.huawei.accessory.utils.FileUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.lifecycle.LifecycleManager;
import com.huawei.accessory.utils.thread.ThreadUtils;
import com.huawei.commonutils.image.ImageLoader;
import com.huawei.commonutils.resource.ResourceObservable;
import com.huawei.commonutils.resource.task.ResourceRequestTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MyApplication extends Application {
    /**
     * Set to this application in onCreate; null until then.
     */
    private static MyApplication instance;
    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so secondary dex files are available before onCreate touches
        // classes that may live in them.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        instance = this;
        LogUtils.logInfo("PluginApplication", "MyApplication.onCreate");
        context = this;
        LocaleManager.init(this);
        DeviceInfoManager.getInstance().initWithMode(this, 200, true);
        ImageLoader.getInstance().init();
        disableHiddenApiWarning();
        FileUtils.removeOldOtaFilesInBackground();
        FileUtils.cleanExpiredOtaData();
        super.onCreate();
        initAudioConfigAsync();
        LifecycleManager.init(this);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so this cleanup does
        // not run on real devices.
        LifecycleManager.release();
        DeviceInfoManager.getInstance().checkContextReady();
        super.onTerminate();
    }

    private void disableHiddenApiWarning() {
        // Make the hidden PackageParser$Package constructor accessible
        try {
            // Each reflective block has its own try, so a failure in the first is logged and the
            // second still runs.
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (ClassNotFoundException | LinkageError | NoSuchMethodException | SecurityException e) {
            LogUtils.logError("PluginApplication", "PackageParser class reflect error");
        }
        // Mark the hidden API warning dialog as already shown
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, hence the null receiver; if it returns null,
            // setBoolean throws NullPointerException, which is caught along with the other
            // reflection errors.
            Object invoke = declaredMethod.invoke(null);
            Field declaredField = cls.getDeclaredField("mHiddenApiWarningShown");
            declaredField.setAccessible(true);
            declaredField.setBoolean(invoke, true);
        } catch (ClassNotFoundException | LinkageError | NoSuchMethodException | SecurityException
                | IllegalAccessException | IllegalArgumentException | InvocationTargetException
                | NullPointerException | NoSuchFieldException e) {
            LogUtils.logError("PluginApplication", "ActivityThread class reflect error");
        }
    }

    private void initAudioConfigAsync() {
        // Posting to ThreadUtils keeps onCreate from waiting on the config request.
        ThreadUtils.execute(() -> loadAudioConfig());
    }

    private static void loadAudioConfig() {
        ResourceObservable observable = ResourceObservable.getInstance();
        // Queues a request for the resource named AudioAppConfig with type feature_config on the
        // shared ResourceObservable, without waiting for its result.
        observable.addRequestTask(new ResourceRequestTask("AudioAppConfig", "feature_config"));
    }
}
