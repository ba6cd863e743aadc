package com.huawei.accessory.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about this app's own package.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    private AppUtils() {
    }

    /**
     * The app's version code (the survey server is told which app version answers), or 0 when
     * the package cannot be read.
     *
     * @param context context
     * @return version code
     */
    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(TAG, "getVersionCode NameNotFoundException");
            return 0;
        }
    }
}
