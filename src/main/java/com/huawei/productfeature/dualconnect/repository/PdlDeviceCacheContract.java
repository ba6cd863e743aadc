package com.huawei.productfeature.dualconnect.repository;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.mvp.model.BaseModel;

import java.util.ArrayList;

/**
 * 安全关联设备缓存仓库接口
 */
public interface PdlDeviceCacheContract extends BaseModel {
    /**
     * 结果回调
     */
    interface PdlDeviceCacheCallback {
        /**
         * 缓存列表
         *
         * @param deviceList 缓存列表
         */
        void onCacheListLoaded(ArrayList<PDLDeviceInfo> deviceList);
    }

    /**
     * 存储缓存列表
     *
     * @param headsetMac 耳机mac，用于区分不同耳机的缓存
     * @param deviceList 待存储列表
     */
    void saveDeviceList(String headsetMac, ArrayList<PDLDeviceInfo> deviceList);

    /**
     * 查询缓存列表
     *
     * @param headsetMac 耳机mac，用于区分不同耳机的缓存
     */
    void queryCacheList(String headsetMac);

    /**
     * 删除缓存列表
     *
     * @param headsetMac 耳机mac，用于区分不同耳机的缓存
     */
    void clearCacheList(String headsetMac);
}
