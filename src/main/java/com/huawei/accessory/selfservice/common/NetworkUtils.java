package com.huawei.accessory.selfservice.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;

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
        // Null when the service is absent or of another type. Both public methods then do nothing.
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
            // An empty builder is used, so no transport is chosen and the builder's default
            // capabilities decide which networks are reported. Nothing is registered below
            // Lollipop.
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
            // Pass the same callback instance that was given to registerCallback.
            connectivityManager.unregisterNetworkCallback(callback);
        }
    }

}
