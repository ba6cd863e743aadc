package com.huawei.productfeature.fittingdetect.view;

import com.huawei.accessory.base.BaseCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FitDetectResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;

/**
 * view of FitCheck feature
 */
public interface FitCheckView extends BaseCallback {
    /**
     * update view related to whether earbuds are currently worn or not worn
     *
     * @param status wear detection status
     */
    void showWearStatus(WearDetectionStatus status);

    /**
     * update view related to fit check status
     *
     * @param isPassed true for passed
     */
    void showFitCheckPassed(boolean isPassed);

    /**
     * update view related to fit result
     *
     * @param result result
     */
    void showFitResult(FitDetectResult result);
}
