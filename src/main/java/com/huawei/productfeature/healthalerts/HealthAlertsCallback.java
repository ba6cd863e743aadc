package com.huawei.productfeature.healthalerts;

/**
 * Receives the health alert (wear time reminder) state of a headset.
 */
public interface HealthAlertsCallback {
    /**
     * @param isSupport true when the headset has health alerts
     * @param isOpen    true when they are on; false as well when not supported
     */
    void onHealthAlertsStatus(boolean isSupport, boolean isOpen);
}
