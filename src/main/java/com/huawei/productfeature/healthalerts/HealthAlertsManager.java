package com.huawei.productfeature.healthalerts;

import android.content.Context;

import com.huawei.accessory.utils.LogUtils;

/**
 * Keeps the headset whose health alerts the settings page shows: the detail page registers it once
 * the headset has reported the feature, and the health alerts card reads it back.
 */
public final class HealthAlertsManager {
    private static final String TAG = "HealthAlertsManager";

    private static final HealthAlertsManager INSTANCE = new HealthAlertsManager();

    private String productId;

    private String mac;

    private HealthAlertsManager() {
    }

    public static HealthAlertsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the headset that has health alerts.
     *
     * @param context   the registering page
     * @param productId product id
     * @param mac       headset
     */
    public synchronized void registerDevice(Context context, String productId, String mac) {
        LogUtils.logInfo(TAG, "registerDevice " + productId);
        this.productId = productId;
        this.mac = mac;
    }

    /**
     * Same as {@link #registerDevice(Context, String, String)}.
     */
    public void register(Context context, String productId, String mac) {
        registerDevice(context, productId, mac);
    }

    /**
     * Same as {@link #registerDevice(Context, String, String)}.
     */
    public void init(Context context, String productId, String mac) {
        registerDevice(context, productId, mac);
    }

    public synchronized String getProductId() {
        return productId;
    }

    public synchronized String getMac() {
        return mac;
    }
}
