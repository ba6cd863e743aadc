package com.huawei.productfeature.aem.callback;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.AemLevelsResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;

/**
 * Answers of the ear-fit optimisation (AEM) commands that AemPresenter sends, on the main thread.
 */
public interface AemCallback {
    /**
     * Levels the headset uses now, each side -1 when it has none.
     *
     * @param levelsResult levels
     */
    void onGetLevelsResult(AemLevelsResult levelsResult);

    /**
     * Levels the headset reached after a check was started.
     *
     * @param levelsResult levels
     */
    void onStartCheckResult(AemLevelsResult levelsResult);

    /**
     * Wear state of both earbuds.
     *
     * @param status status
     */
    void onWearStatus(WearDetectionStatus status);

    /**
     * Whether the headset has the optimisation: 1 yes, -1 unknown. Pages that only run the check
     * do not need it.
     *
     * @param code code
     */
    default void onAemSupport(int code) {
    }
}
