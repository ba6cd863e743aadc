/*
 * Tracks and changes the device's EQ preset over the protocol API. The constructor registers a
 * notification listener keyed by device serial and the tag "EqAdjustRepository", and detach
 * removes it under the same tag and drops the callback. queryEqAdjust only sends a request;
 * onQueried is reached only through handleNotification, from a matching pushed message.
 * setEqAdjust reports its outcome through onSet.
 */
package com.huawei.productfeature.eqadjust.repository;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.EqAdjustQueryResult;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.eqadjust.model.EqAdjustPreset;

/**
 * EQ adjust repository class.
 */

public class EqAdjustRepository implements EqAdjustContract {
    private EqAdjustContract.Callback callback;
    private EqAdjustPreset preset;

    public EqAdjustRepository(EqAdjustContract.Callback callback) {
        this.callback = callback;
        // Registration happens at construction, so an instance receives notifications at once and
        // needs detach to stop.
        MessageListener messageListener = this::handleNotification;
        MbbProtocolApi.getInstance().registerNotifyListener(DeviceInfoManager.getInstance().getDeviceSn(),
                "EqAdjustRepository", messageListener);
    }

    private void handleNotification(ProtocolMessage message) {
        if (message == null) {
            return;
        }
        int serviceId = message.getServiceID();
        int commandId = message.getCommandID();
        // A message is parsed only when both its service and command ids equal the compared
        // values; any other pair is ignored.
        if (serviceId != 0x2B || commandId != 0x4A) {
            return;
        }
        LogUtils.logDebug("EqAdjustRepository", "notifyListener eqMode change");
        EqAdjustQueryResult eqAdjustQueryResult = MbbProtocolCodec.parseEqAdjustQuery(message.getAppData());
        // Results whose parse did not succeed are dropped rather than forwarded.
        if (callback != null && eqAdjustQueryResult.isQuerySuccess()) {
            callback.onQueried(eqAdjustQueryResult);
        }
    }

    @Override
    public void detach() {
        MbbProtocolApi.getInstance().unregisterNotifyListener(DeviceInfoManager.getInstance().getDeviceSn(),
                "EqAdjustRepository");
        // Nulling the callback also silences setEqAdjust results that arrive after detach.
        callback = null;
    }

    @Override
    public void queryEqAdjust() {
        LogUtils.logDebug("EqAdjustRepository", "getEqAdjust");
        MbbProtocolApi.getInstance().queryEqState(DeviceInfoManager.getInstance().getDeviceSn());
    }

    @Override
    public void setEqAdjust(final EqAdjustPreset eqAdjust) {
        LogUtils.logDebug("EqAdjustRepository", "setEqAdjust");
        // The field holds the last preset passed in. The result callbacks report the eqAdjust of
        // their own call, so overlapping calls each report their own preset.
        preset = eqAdjust;
        ResultCallback<Boolean, Integer> resultCallback = new ResultCallback<Boolean, Integer>() {
            @Override
            public void onSuccess(Boolean success) {
                if (callback == null) {
                    return;
                }
                // Success needs both a true result and a non-null preset field. For example, a
                // true result reports onSet(true, eqAdjust), and a false one reports onSet(false,
                // eqAdjust).
                if (preset != null && success) {
                    callback.onSet(true, eqAdjust);
                } else {
                    callback.onSet(false, eqAdjust);
                }
            }

            @Override
            public void onFailure(Integer errorCode) {
                if (callback != null) {
                    callback.onSet(false, eqAdjust);
                }
            }
        };
        // Only the preset's level goes to the protocol call, and its name is not sent; eqAdjust
        // must not be null.
        MbbProtocolApi.getInstance().checkErrorCodeSuccess(eqAdjust.getLevel(),
                resultCallback, DeviceInfoManager.getInstance().getDeviceSn());
    }
}
