package com.huawei.productfeature.dualconnect.repository;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.mvp.model.BaseModel;

/**
 * 远程设备连接仓库接口
 */
public interface PdlDeviceConnContract extends BaseModel {
    /**
     * 连接状态结果回调
     */
    interface PdlDeviceConnListener {
        /**
         * 已连接
         *
         * @param deviceInfo 远程设备信息
         */
        void onConnected(PDLDeviceInfo deviceInfo);

        /**
         * 已经在连接中
         *
         * @param deviceInfo 远程设备信息
         */
        void onConnecting(PDLDeviceInfo deviceInfo);

        /**
         * 已经在断开中
         *
         * @param deviceInfo 远程设备信息
         */
        void onDisconnecting(PDLDeviceInfo deviceInfo);

        /**
         * 连接失败
         *
         * @param deviceInfo 远程设备信息
         */
        void onConnectFailed(PDLDeviceInfo deviceInfo);

        /**
         * 连接超时
         *
         * @param deviceInfo 远程设备信息
         */
        void onConnectTimeout(PDLDeviceInfo deviceInfo);

        /**
         * 已断开
         *
         * @param deviceInfo 远程设备信息
         */
        void onDisconnected(PDLDeviceInfo deviceInfo);
    }

    /**
     * 连接远程设备
     *
     * @param pdlDevice 远程设备信息
     */
    void connectDevice(PDLDeviceInfo pdlDevice);

    /**
     * 断开远程设备
     *
     * @param pdlDevice 远程设备信息
     */
    void disconnectDevice(PDLDeviceInfo pdlDevice);

    /**
     * 处理SPP断开
     */
    void onSppDisconnect();
}
