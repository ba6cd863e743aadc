/*
 * Sends sendCodeCommand with the getDeviceSn value to make a given device primary, and on the
 * success code updates PdlDeviceManager's primary device. A listener registered with the manager
 * in the constructor forwards item changes tagged 3 to the callback, and unregisterListeners
 * removes that registration.
 */
package com.huawei.productfeature.dualconnect.repository;

import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ErrorCodeModel;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.data.listener.DataChangeListener;
import com.huawei.accessory.data.listener.ListenerOwner;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;

import java.util.ArrayList;

/**
 * Model层实现 设置主设备实现类
 *
 */
public class PdlPrimarySettingRepository implements ListenerOwner, PdlPrimarySettingModel {
    private final String tag = "PdlPrimarySettingRepository";
    private PrimarySettingCallback callback;
    /**
     * This holds the address of the latest request. A new call overwrites it; each reply acts on
     * the address of its own request.
     */
    private String pendingAddress = null;

    public PdlPrimarySettingRepository(PrimarySettingCallback callback) {
        this.callback = callback;
        PdlDeviceManager.getInstance().addListener(this, new DataChangeListener<PDLDeviceInfo>() {
            @Override
            public void onItemChanged(PDLDeviceInfo data, int tag) {
                // Only tag 3 is forwarded; list refreshes, moves and removals are ignored.
                if (3 == tag && callback != null) {
                    callback.onDeviceChanged(data);
                }
            }

            @Override
            public void onListRefreshed(ArrayList<PDLDeviceInfo> dataList) {
            }

            @Override
            public void onItemMoved(PDLDeviceInfo data, int position) {
            }

            @Override
            public void onItemRemoved(PDLDeviceInfo data) {
            }
        });
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setPrimaryDevice(PDLDeviceInfo deviceInfo) {
        // deviceInfo must not be null, because its name and address are read at once.
        LogUtils.logInfo(tag, "setDevicePrimary" + deviceInfo.getPdlDeviceName());
        final String address = deviceInfo.getPdlDeviceAddr();
        pendingAddress = address;
        MbbProtocolApi.getInstance().sendCodeCommand(address, new ResultCallback<ErrorCodeModel, Integer>() {
            @Override
            public void onSuccess(ErrorCodeModel errorCode) {
                LogUtils.logInfo(tag, "setDevicePrimary onSuccess->" + errorCode.getErrorCode());
                // The manager is updated only for error code 100000 with a non-empty address; any
                // other code leaves pendingAddress set until a later call or a failure replaces
                // it.
                if (100000 == errorCode.getErrorCode() && !TextUtils.isEmpty(address)) {
                    PdlDeviceManager.getInstance().setPrimaryDevice(address);
                    pendingAddress = null;
                }
            }

            @Override
            public void onFailure(Integer errorCode) {
                // A failure only logs and clears pendingAddress; the callback is not told.
                LogUtils.logInfo(tag, "setDevicePrimary onFailed->" + errorCode);
                pendingAddress = null;
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    @Override
    public void unregisterListeners() {
        LogUtils.logInfo(tag, "unregisterListeners");
        PdlDeviceManager.getInstance().removeListener(this);
    }
}
