package com.huawei.productfeature.aem.presenter;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.AemLevelsResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.aem.callback.AemCallback;

/**
 * Sends the ear-fit optimisation (AEM) commands of the current device and hands the answers to
 * its callback. Failures are only logged: the page keeps what it shows.
 */
public class AemPresenter {
    private static final String TAG = "AemPresenter";

    private final AemCallback callback;

    public AemPresenter(AemCallback callback) {
        this.callback = callback;
    }

    /**
     * First look of the check page: the levels in use and the wear state.
     */
    public void start() {
        MbbProtocolApi.getInstance().getAemLevelsAlt(mac(), new ResultCallback<AemLevelsResult, Integer>() {
            @Override
            public void onSuccess(AemLevelsResult result) {
                if (callback != null) {
                    callback.onGetLevelsResult(result);
                }
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "getAemLevels failed: " + error);
            }
        });
        queryStatus();
    }

    /**
     * One step of the page's poll: the wear state, which decides whether a check may run.
     */
    public void check() {
        queryStatus();
    }

    /**
     * Starts the optimisation at the given gear; the answer carries the levels reached.
     *
     * @param gear gear, 1 to 3
     */
    public void startCheck(int gear) {
        MbbProtocolApi.getInstance().getAemLevels((byte) gear, mac(), new ResultCallback<AemLevelsResult, Integer>() {
            @Override
            public void onSuccess(AemLevelsResult result) {
                if (callback != null) {
                    callback.onStartCheckResult(result);
                }
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "startCheck failed: " + error);
            }
        });
    }

    /**
     * Wear state of both earbuds.
     */
    public void queryStatus() {
        MbbProtocolApi.getInstance().queryWearDetectionStatus(new ResultCallback<WearDetectionStatus, Integer>() {
            @Override
            public void onSuccess(WearDetectionStatus result) {
                if (callback != null) {
                    callback.onWearStatus(result);
                }
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "queryWearDetectionStatus failed: " + error);
            }
        }, mac());
    }

    public void queryAemSupport() {
        MbbProtocolApi.getInstance().queryIntegerValueG(mac(), new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (callback != null) {
                    callback.onAemSupport(result == null ? -1 : result);
                }
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "queryAemSupport failed: " + error);
                if (callback != null) {
                    callback.onAemSupport(-1);
                }
            }
        });
    }

    private static String mac() {
        return DeviceInfoManager.getInstance().getDeviceSn();
    }
}
