/*
 * Unpairs a device in two steps. unpairDevice records the address and sends sendStringCommandD;
 * then a protocol notify listener reads the operate result and, on success, asks PdlDeviceManager
 * to remove the pending device. Success reaches the callback through the manager listener's
 * onItemRemoved when the removed address matches pendingAddress, while failure is reported
 * directly from the message handler. Both listeners are registered in the constructor, and
 * unregisterListeners removes both.
 */
package com.huawei.productfeature.dualconnect.repository;

import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.MbbTypeOperateResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.data.listener.DataChangeListener;
import com.huawei.accessory.data.listener.ListenerOwner;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;

import java.util.ArrayList;

/**
 * Model层实现 取消配对实现类
 *
 */
public class PdlUnpairRepository implements ListenerOwner, PdlUnpairModel {
    /**
     * The callback receives success or failure of a pending unpair.
     */
    private UnpairCallback callback;
    /**
     * Non-empty from unpairDevice until a success or failure report clears it; a second
     * unpairDevice before the reply replaces it.
     */
    private String pendingAddress = null;

    public PdlUnpairRepository(UnpairCallback callback) {
        this.callback = callback;
        // Registered at construction, so operate results are read even before any unpair request,
        // while pendingAddress is still null.
        MbbProtocolApi.getInstance().registerNotifyListener(DeviceInfoManager.getInstance().getDeviceSn(),
            "PdlUnpairRepository", (MessageListener) message -> onUnpairMessage(message));

        PdlDeviceManager.getInstance().addListener(this, new DataChangeListener<PDLDeviceInfo>() {
            @Override
            public void onItemRemoved(PDLDeviceInfo data) {
                // Removals of other devices, or removals with no request pending, are ignored, so
                // a device removed by some other path does not report success.
                if (!TextUtils.isEmpty(pendingAddress) && callback != null
                    && pendingAddress.equals(data.getPdlDeviceAddr())) {
                    callback.onUnpairResult(true);
                    pendingAddress = null;
                }
            }

            @Override
            public void onItemChanged(PDLDeviceInfo data, int tag) {
            }

            @Override
            public void onListRefreshed(ArrayList<PDLDeviceInfo> dataList) {
            }

            @Override
            public void onItemMoved(PDLDeviceInfo data, int position) {
            }
        });
    }

    private void onUnpairMessage(ProtocolMessage message) {
        // 只处理服务43、命令51的操作结果
        if (message == null
            || 43 != message.getServiceID()
            || 51 != message.getCommandID()) {
            return;
        }
        MbbTypeOperateResult operateResult = MbbProtocolCodec.parseMbbTypeOperateResult(message.getAppData());
        // Operate type 3 is the only case acted on. A nonzero result reports failure and clears the
        // pending address.
        if (3 == operateResult.getOperateType()
            && operateResult.getResult() == 0) {
            // On success only the manager is asked to remove the device; pendingAddress stays set
            // until onItemRemoved matches it and reports success.
            PdlDeviceManager.getInstance().removeDevice(pendingAddress);
        } else if (3 == operateResult.getOperateType()
            && !TextUtils.isEmpty(pendingAddress) && callback != null) {
            pendingAddress = null;
            callback.onUnpairResult(false);
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void unpairDevice(String deviceAddr) {
        LogUtils.logInfo("PdlUnpairRepository", "unpairDevice");
        // A later call replaces the address before the earlier reply arrives, so that reply is
        // matched against the newer address.
        pendingAddress = deviceAddr;
        MbbProtocolApi.getInstance().sendStringCommandD(deviceAddr, DeviceInfoManager.getInstance().getDeviceSn());
    }

    @Override
    public void unregisterListeners() {
        LogUtils.logInfo("PdlUnpairRepository", "unregisterListeners");
        MbbProtocolApi.getInstance().unregisterNotifyListener(DeviceInfoManager.getInstance().getDeviceSn(),
            "PdlUnpairRepository");
        PdlDeviceManager.getInstance().removeListener(this);
    }
}
