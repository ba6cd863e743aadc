package com.huawei.productfeature.gestureguidance.view;

import com.huawei.accessory.base.BaseCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;

/**
 * UI display interface.
 */
public interface GestureGuidanceView extends BaseCallback {
    /**
     * Show wear status
     *
     * @param result wear status result
     */
    void showWearStatus(WearDetectionStatus result);

    /**
     * showBtStatus
     *
     * @param btStatus btStatus
     */
    void showBtStatus(int btStatus);
}
