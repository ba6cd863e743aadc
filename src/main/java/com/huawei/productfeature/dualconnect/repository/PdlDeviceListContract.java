package com.huawei.productfeature.dualconnect.repository;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.mvp.model.BaseModel;

import java.util.List;

/**
 * 安全关联设备列表监听仓库接口
 */
public interface PdlDeviceListContract extends BaseModel {

    /**
     * 安全关联设备列表监听接口
     */
    interface PdlDeviceListListener {
        /**
         * 列表变化
         *
         * @param deviceList 列表
         */
        void onDeviceListChanged(List<PDLDeviceInfo> deviceList);

        /**
         * 获取到远程设备信息
         *
         * @param deviceInfo 远程设备信息
         */
        void onDeviceSelected(PDLDeviceInfo deviceInfo);

        /**
         * 有设备状态变化
         *
         * @param deviceInfo 远程设备信息
         * @param state 状态
         */
        void onDeviceStateChanged(PDLDeviceInfo deviceInfo, int state);

        /**
         * 有设备被移除
         *
         * @param deviceInfo 远程设备信息
         */
        void onDeviceRemoved(PDLDeviceInfo deviceInfo);
    }

    /**
     * 开始监听
     */
    void startListening();

    /**
     * 停止监听
     */
    void stopListening();

    /**
     * 刷新设备列表
     */
    void refreshDevices();

    /**
     * 清空列表
     */
    void clearDevices();
}
