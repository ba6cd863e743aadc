/*
 * Keeps PdlDeviceManager's auto-select flag in step with the headset's dual-connect switch.
 * checkSwitchState reports the cached flag at once and then queries the headset, so the callback
 * can fire twice. setSwitchState remembers the requested value and commits it to the cache and the
 * callback only when the headset answers with code 100000.
 */
package com.huawei.productfeature.dualconnect.repository;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ErrorCodeModel;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.IntegerResult;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;

/**
 * 双连接开关仓库实现
 */
public class DualConnectSwitchRepositoryImpl implements DualConnectSwitchContract {
    private DualConnectSwitchCallback callback;
    /**
     * Value requested by the latest setSwitchState call. It is read when the reply arrives, so
     * overlapping calls commit the newest request.
     */
    private boolean switchEnabled;

    public DualConnectSwitchRepositoryImpl(DualConnectSwitchCallback callback) {
        this.callback = callback;
    }

    /**
     * 检查安全关联功能是否打开
     */
    @Override
    public void checkSwitchState() {
        if (callback != null) {
            // Gives the callback the cached value before the headset answers.
            callback.onSwitchChanged(PdlDeviceManager.getInstance().isAutoSelect());
        }
        MbbProtocolApi.getInstance().queryHeadsetStatus(new ResultCallback<IntegerResult, Integer>() {
            @Override
            public void onSuccess(IntegerResult model) {
                handleStateResult(model.getResult());
            }

            @Override
            public void onFailure(Integer errorCode) {
                // On failure, the cached value already reported stays in effect.
                LogUtils.info("DualConnectSwitchRepository", "checkDualConSwitchState errorCode= " + errorCode);
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * 查询状态结果处理
     *
     * @param state 耳机侧状态
     */
    public void handleStateResult(int state) {
        LogUtils.info("DualConnectSwitchRepository", "onGetDualConnectStateResult: " + state);
        // Only state 1 counts as enabled; 0 or any other value turns the switch off.
        boolean enabled = state == 1;
        PdlDeviceManager.getInstance().setAutoSelect(enabled);
        if (callback != null) {
            callback.onSwitchChanged(enabled);
        }
    }

    /**
     * 设置安全关联功能打开或关闭
     *
     * @param enabled 安全关联功能是否打开
     */
    @Override
    public void setSwitchState(boolean enabled) {
        this.switchEnabled = enabled;
        MbbProtocolApi.getInstance()
            .setDualConnectState(enabled ? 1 : 0,
                new ResultCallback<ErrorCodeModel, Integer>() {
                    @Override
                    public void onSuccess(ErrorCodeModel model) {
                        handleSetResult(model.getErrorCode());
                    }

                    @Override
                    public void onFailure(Integer errorCode) {
                        // A failure leaves both the cache and the callback untouched.
                        LogUtils.info("DualConnectSwitchRepository", "setDualConnectState error:" + errorCode);
                    }
                }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * Any code other than 100000 is ignored, so the cached switch keeps its previous value.
     */
    private void handleSetResult(int state) {
        // 100000 表示设置成功
        if (state == 100000) {
            PdlDeviceManager.getInstance().setAutoSelect(switchEnabled);
            if (callback != null) {
                callback.onSwitchChanged(switchEnabled);
            }
        }
    }
}
