/*
 * Answers network questions through the system ConnectivityManager, which is looked up again on
 * each call. When the service cannot be had as a ConnectivityManager, the helpers do nothing,
 * report no network or return an empty type. registerCallback and unregisterCallback both act on
 * the callback object passed in, so unregistering needs the same instance that was registered.
 * isAvailable, getNetworkType and updateNetworkState all read the active network through
 * getActiveNetworkInfo.
 */
package com.huawei.accessory.selfservice.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.huawei.accessory.utils.LogUtils;

/**
 * 网络工具类
 *
 */
public class NetworkUtils {
    private static int bufferSize = 8192;

    /**
     * 获取链接调度管理类
     *
     * @param context 上下文对象
     * @return 链接调度管理类
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null instead of throwing when the service is missing or of another type.
        return object instanceof ConnectivityManager ? (ConnectivityManager) object : null;
    }

    /**
     * 注册网络回调
     *
     * @param context  上下文对象
     * @param callback 回调对象
     */
    public static void registerCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        ConnectivityManager connManager = getConnectivityManager(context);
        if (connManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The request comes from a builder with no extra settings, so the callback receives
            // events for networks matching the builder's defaults.
            connManager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
        }
    }

    /**
     * 注销网络回调
     *
     * @param context  上下文对象
     * @param callback 回调对象
     */
    public static void unregisterCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager.unregisterNetworkCallback(callback);
        }
    }

    /**
     * 当前是否有可用网络
     *
     * @param context 上下文对象
     * @return the active network is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * 当前网络类型: "WiFi", "Mobile", or "" without a connected network
     *
     * @param context 上下文对象
     * @return network type
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Every connected type other than Wi-Fi is reported as "Mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : "Mobile";
    }

    /**
     * 记录当前网络状态
     *
     * @param context 上下文对象
     */
    public static void updateNetworkState(Context context) {
        LogUtils.logInfo("NetworkUtils", "network type: " + getNetworkType(context));
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context is tolerated here and gives null, so the callers report no network.
        ConnectivityManager connManager = context == null ? null : getConnectivityManager(context);
        return connManager == null ? null : connManager.getActiveNetworkInfo();
    }
}
