package com.huawei.productfeature.weardetection;

import com.huawei.accessory.base.BaseCallback;

/**
 * 佩戴检测视图
 */
public interface WearDetectionView extends BaseCallback {
    /**
     * 设置开关状态
     *
     * @param checked 是否选中
     */
    void setSwitchChecked(boolean checked);

    /**
     * 更新开关状态
     *
     * @param isSuccess    是否成功
     * @param pendingValue 悬而未决的值
     */
    void setSwitchState(boolean isSuccess, boolean pendingValue);

}
