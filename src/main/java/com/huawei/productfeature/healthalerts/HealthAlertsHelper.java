package com.huawei.productfeature.healthalerts;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearTimeNotifyQueryResult;
import com.huawei.accessory.utils.LogUtils;

/**
 * Asks a headset for its health alert (wear time reminder) setting. A headset that answers the
 * query has the feature; one that answers with an error or not at all does not.
 */
public class HealthAlertsHelper {
    private static final String TAG = "HealthAlertsHelper";

    private final HealthAlertsCallback callback;

    public HealthAlertsHelper(HealthAlertsCallback callback) {
        this.callback = callback;
    }

    /**
     * Queries the setting; the answer goes to the callback on the main thread.
     *
     * @param mac headset
     */
    public void queryHealthAlerts(String mac) {
        MbbProtocolApi.getInstance().queryWearTimeNotify(new ResultCallback<WearTimeNotifyQueryResult, Integer>() {
            @Override
            public void onSuccess(WearTimeNotifyQueryResult result) {
                LogUtils.logInfo(TAG, "health alerts: " + result);
                if (callback != null && result != null) {
                    callback.onHealthAlertsStatus(true, result.isOpen());
                }
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "query health alerts failed: " + error);
                if (callback != null) {
                    callback.onHealthAlertsStatus(false, false);
                }
            }
        }, mac);
    }

    /**
     * Same as {@link #queryHealthAlerts(String)}.
     *
     * @param mac headset
     */
    public void queryStatus(String mac) {
        queryHealthAlerts(mac);
    }
}
