/*
 * Sends allow or forbid auto-reconnect requests for a device MAC over the MBB protocol and copies
 * confirmed results into PdlDeviceManager. The constructor registers a notify listener keyed by
 * the current device SN. Each reply on service 43, command 51 is parsed and routed by operate
 * type: 4 is allow and 5 is forbid. A zero result writes permit 1 or 0 for the last MAC that was
 * sent. unregisterListeners removes the registration the constructor made.
 */
package com.huawei.productfeature.dualconnect.repository;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.MbbTypeOperateResult;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.MacUtils;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;

/**
 * 自动连接设置仓库实现
 */
public class AutoConnSetRepositoryImpl implements AutoConnSetRepository {
    /**
     * MAC of the most recent valid request. Replies are applied to this value, so if a second
     * request is sent before the first reply arrives, both replies update the second MAC.
     */
    private String deviceMac;

    public AutoConnSetRepositoryImpl() {
        MbbProtocolApi.getInstance().registerNotifyListener(DeviceInfoManager.getInstance().getDeviceSn(),
            "PdlAutoConnSetRepository", this::onMbbMessage);
    }

    private void onMbbMessage(ProtocolMessage message) {
        if (message == null) {
            return;
        }

        // 服务43、命令51：操作结果上报
        if (43 == message.getServiceID() && 51 == message.getCommandID()) {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(ProtocolMessage message) {
        MbbTypeOperateResult result = MbbProtocolCodec.parseMbbTypeOperateResult(message.getAppData());
        // Other operate types arriving on the same service and command are ignored here.
        switch (result.getOperateType()) {
            case 4:
                onAllowResult(result);
                break;
            case 5:
                onForbidResult(result);
                break;
            default:
                break;
        }
    }

    private void onAllowResult(MbbTypeOperateResult result) {
        // A nonzero result leaves the stored permit unchanged.
        if (result.getResult() == 0) {
            PdlDeviceManager.getInstance().setBackConnPermit(deviceMac, 1);
        }
    }

    private void onForbidResult(MbbTypeOperateResult result) {
        if (result.getResult() == 0) {
            PdlDeviceManager.getInstance().setBackConnPermit(deviceMac, 0);
        }
    }

    /**
     * 允许自动回连
     *
     * @param deviceMac 设备mac
     */
    @Override
    public void allowAutoConnect(String deviceMac) {
        // An invalid MAC sends nothing and keeps the previously stored MAC.
        if (!MacUtils.isValidMac(deviceMac)) {
            return;
        }
        LogUtils.info("PdlAutoConnSetRepository", "allowAutoConnect");
        this.deviceMac = deviceMac;
        MbbProtocolApi.getInstance().allowAutoConnect(deviceMac, DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * 禁止自动回连
     *
     * @param deviceMac 设备mac
     */
    @Override
    public void forbidAutoConnect(String deviceMac) {
        if (!MacUtils.isValidMac(deviceMac)) {
            return;
        }
        LogUtils.info("PdlAutoConnSetRepository", "notAllowAutoConnect");
        this.deviceMac = deviceMac;
        MbbProtocolApi.getInstance().forbidAutoConnect(deviceMac, DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * 注销监听
     */
    @Override
    public void unregisterListeners() {
        LogUtils.info("PdlAutoConnSetRepository", "unregisterListeners");
        // Uses the same SN and tag as the constructor, so the matching registration is removed.
        MbbProtocolApi.getInstance().unregisterNotifyListener(DeviceInfoManager.getInstance().getDeviceSn(),
            "PdlAutoConnSetRepository");
    }
}
