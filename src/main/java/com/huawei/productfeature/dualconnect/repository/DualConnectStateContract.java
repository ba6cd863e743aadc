package com.huawei.productfeature.dualconnect.repository;

import com.huawei.commonutils.mvp.model.BaseModel;

/**
 * 双连接状态查询仓库接口
 */
public interface DualConnectStateContract extends BaseModel {

    /**
     * 查询安全关联功能是否打开的结果回调接口
     */
    interface DualConnectStateCallback {
        /**
         * 安全关联功能是否打开的结果回调
         *
         * @param enabled 是否打开
         */
        void onStateResult(int enabled);
    }

    /**
     * 查询安全关联功能是否打开
     */
    void queryDualConnectState();
}
