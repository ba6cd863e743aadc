package com.huawei.productfeature.dualconnect.repository;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.mvp.model.BaseModel;

/**
 * Model层接口 设置主设备
 *
 */
public interface PdlPrimarySettingModel extends BaseModel {
    /**
     * 主设备改变回调。
     *
     */
    public interface PrimarySettingCallback {
        /**
         * 主设备改变回调
         *
         * @param deviceInfo 主设备的设备对象
         */
        void onDeviceChanged(PDLDeviceInfo deviceInfo);
    }

    /**
     * 设置设备为主设备
     *
     * @param deviceInfo 用户指定的设备信息对象
     */
    void setPrimaryDevice(PDLDeviceInfo deviceInfo);

    /**
     * 注销监听
     */
    void unregisterListeners();
}
