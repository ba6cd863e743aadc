package com.huawei.accessory;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.accessory.grs.GrsResultListener;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.CountryUtil;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.UrlConfigReader;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's configuration: its context, identity, the user's country and region, and the
 * addresses of the services it uses (read from the app's urlConfig.xml).
 */
public class AppConfig {
    private static final String TAG = "AppConfig";

    private static final Set<String> SERVICES = new HashSet<>();

    private static Context context;

    private static String countryCode = "";

    private AppConfig() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * Marks a service (e.g. "hiAnalytic", "accessoryNps") as used by the app.
     */
    public static void initService(String serviceName) {
        SERVICES.add(serviceName);
    }

    /**
     * Reads the user's country code from the host; an empty code is read again on the next call.
     */
    public static void initConfig() {
        if (context != null) {
            countryCode = CommonUtils.getCountryCode(context);
        }
        LogUtils.logInfo(TAG, "initConfig services=" + SERVICES + " country=" + countryCode);
    }

    public static Context getContext() {
        return context;
    }

    public static String getCountryCode() {
        if (countryCode == null || countryCode.isEmpty()) {
            initConfig();
        }
        return countryCode;
    }

    /**
     * "domestic" for China, else "oversea", as the host names its regions.
     */
    public static String getRegion() {
        return CountryUtil.isChina(getCountryCode()) ? "domestic" : "oversea";
    }

    /**
     * The address that the routing service gives the app's NPS service ("accessoryNps", see
     * initService): NpsProcessImpl builds the survey server's country query on it. Read from the
     * urlConfig.xml entry "accessoryNps_url"; "" without a context.
     */
    public static String getAppId() {
        return context == null ? "" : UrlConfigReader.getConfigValue(context, "accessoryNps_url");
    }

    public static String getAppVersion() {
        if (context == null) {
            return "";
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(TAG, "getAppVersion NameNotFoundException");
            return "";
        }
    }

    /**
     * The address of a service's key, from the app's urlConfig.xml (entry named by the key).
     */
    public static void queryGrsUrl(String serviceName, String key, GrsResultListener listener) {
        String url = context == null ? "" : UrlConfigReader.getConfigValue(context, key);
        if (url == null || url.isEmpty()) {
            LogUtils.logError(TAG, "no url for " + serviceName + "/" + key);
            listener.onFailure(-1);
        } else {
            listener.onSuccess(url);
        }
    }
}
