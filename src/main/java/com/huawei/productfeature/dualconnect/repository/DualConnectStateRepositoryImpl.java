/*
 * Asks the headset over the MBB protocol whether the secure-association feature is on and passes
 * the integer result to the callback. It retries once when the reply is null, carries error code
 * -1, or the call fails.
 */
package com.huawei.productfeature.dualconnect.repository;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.IntegerResult;

/**
 * 双连接状态查询仓库实现
 */
public class DualConnectStateRepositoryImpl implements DualConnectStateContract {
    private DualConnectStateCallback callback;
    private int retryCount = 0;

    public DualConnectStateRepositoryImpl(DualConnectStateCallback callback) {
        this.callback = callback;
    }

    /**
     * 查询安全关联功能是否打开
     */
    @Override
    public void queryDualConnectState() {
        MbbProtocolApi.getInstance().queryDeviceStatus(new ResultCallback<IntegerResult, Integer>() {
            @Override
            public void onSuccess(IntegerResult model) {
                if (model != null && model.getErrorCode() != -1 && callback != null) {
                    callback.onStateResult(model.getResult());
                } else {
                    retryQuery();
                }
            }

            @Override
            public void onFailure(Integer integer) {
                retryQuery();
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    private void retryQuery() {
        // The counter is never reset, so each instance gets one retry in total: the first failure
        // queries again and sets the count to 1, and later failures stop.
        if (retryCount < 1) {
            queryDualConnectState();
            retryCount++;
        }
    }
}
