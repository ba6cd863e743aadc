package com.huawei.productfeature.dualconnect.repository;

import com.huawei.commonutils.mvp.model.BaseModel;

/**
 * 双连接开关仓库接口
 */
public interface DualConnectSwitchContract extends BaseModel {
    /**
     * 结果回调
     */
    interface DualConnectSwitchCallback {
        /**
         * 开关状态变化回调
         *
         * @param enabled 是否开启
         */
        void onSwitchChanged(boolean enabled);
    }

    /**
     * 检查开关当前状态
     */
    void checkSwitchState();

    /**
     * 设置开关状态
     *
     * @param enabled 是否开启
     */
    void setSwitchState(boolean enabled);
}
