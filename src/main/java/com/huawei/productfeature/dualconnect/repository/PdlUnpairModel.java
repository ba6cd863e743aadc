package com.huawei.productfeature.dualconnect.repository;

import com.huawei.commonutils.mvp.model.BaseModel;

/**
 * Model层接口 取消配对
 *
 */
public interface PdlUnpairModel extends BaseModel {
    /**
     * 取消配对回调。
     *
     */
    interface UnpairCallback {
        /**
         * 取消配对回调
         *
         * @param success 是否取消配对成功
         */
        void onUnpairResult(boolean success);
    }

    /**
     * 取消配对
     *
     * @param deviceAddr 用户指定的设备MAC地址
     */
    void unpairDevice(String deviceAddr);

    /**
     * 注销监听
     */
    void unregisterListeners();
}
