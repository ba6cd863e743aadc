package com.huawei.productfeature.dualconnect.repository;

import com.huawei.commonutils.mvp.model.BaseModel;

/**
 * 自动连接设置仓库接口
 */
public interface AutoConnSetRepository extends BaseModel {

    /**
     * 允许自动回连
     *
     * @param deviceMac mac
     */
    void allowAutoConnect(String deviceMac);

    /**
     * 禁止自动回连
     *
     * @param deviceMac mac
     */
    void forbidAutoConnect(String deviceMac);

    /**
     * 注销监听
     */
    void unregisterListeners();
}
