/*
 * Fetches battery levels of a Bluetooth accessory and passes them to a ConnectCardView, either on
 * explicit request or from unsolicited notifications. Both paths end in updateBatteryPercent,
 * which gives each battery slot's index, charging flag and level to the view. The constructor
 * registers the notify listener under the tag "ConnectCardPresenter", and release removes it with
 * the same address and tag. retryCount is shared between the request callback and
 * onConnectStateChanged, so failed requests are retried only a bounded number of times per
 * connection.
 */
package com.huawei.accessory.widget.connectcard;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.accessory.base.BasePresenter;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.utils.LogUtils;

public class ConnectCardPresenter extends BasePresenter<ConnectCardView> {
    /**
     * Lambda that sends each notification from the protocol layer to handleNotify.
     */
    private MessageListener packetListener;
    private String address;
    /**
     * Counts consecutive failures with error 1002. It is reset to zero on success and on
     * disconnect, so each connection gets its own retry budget.
     */
    private int retryCount = 0;

    public ConnectCardPresenter(ConnectCardView callBack, String address) {
        super(callBack);
        this.packetListener = protocolMessage -> handleNotify(protocolMessage);
        // With an empty address nothing is registered and address stays null, so
        // requestBatteryPercent later returns at once.
        if (!TextUtils.isEmpty(address)) {
            this.address = address;
            MbbProtocolApi.getInstance().registerNotifyListener(this.address, "ConnectCardPresenter", this.packetListener);
        }
    }

    private void handleNotify(ProtocolMessage protocolMessage) {
        // Only messages with service ID 1 and command ID 39 are handled; every other notification
        // is ignored.
        if (protocolMessage.getServiceID() == 1 && protocolMessage
                .getCommandID() == 39) {
            if (!protocolMessage.isSuccess()) {
                LogUtils.logError("ConnectCardPresenter", "!result.isSuccess()");
                return;
            }
            BatteryPercent parseBatteryPercent = MbbProtocolCodec
                    .parseBatteryPercent(protocolMessage.getAppData());
            LogUtils.logInfo("ConnectCardPresenter", "------------------------ onNotify       info =" + new Gson().toJson(parseBatteryPercent));
            updateBatteryPercent(parseBatteryPercent);
        }
    }

    public void requestBatteryPercent() {
        // Without an address or a view there is nothing to request for or to update.
        if (TextUtils.isEmpty(this.address) || this.view == null) {
            return;
        }
        MbbProtocolApi.getInstance().getBatteryPercent(new ResultCallback<BatteryPercent, Integer>() {
            @Override
            public void onSuccess(BatteryPercent batteryPercent) {
                ConnectCardPresenter.this.retryCount = 0;
                updateBatteryPercent(batteryPercent);
            }

            @Override
            public void onFailure(Integer num) {
                LogUtils.logError("ConnectCardPresenter", "---------getBatteryPercent onFailed   errorCode = " + num);
                // Retry up to three times on error 1002
                if (1002 == num) {
                    if (ConnectCardPresenter.this.retryCount < 3) {
                        ConnectCardPresenter.this.retryCount++;
                        // The retry goes back through this method, so it still stops if the view
                        // has gone.
                        ConnectCardPresenter.this.requestBatteryPercent();
                    }
                }
            }
        }, this.address);
    }

    private void updateBatteryPercent(BatteryPercent batteryPercent) {
        LogUtils.logInfo("ConnectCardPresenter", "---------getBatteryPercent onSuccess ");
        if (batteryPercent == null) {
            return;
        }
        int[] arrayBattery = batteryPercent.getArrayBattery();
        if (arrayBattery == null) {
            return;
        }
        if (this.view != null) {
            // The loop follows the length of the battery array and reads getChargingState at the
            // same index; a positive charging value means charging.
            for (int i = 0; i < arrayBattery.length; i++) {
                this.view.setBatteryLevel(i, batteryPercent.getChargingState()[i] > 0, batteryPercent.getArrayBattery()[i]);
            }
        }
    }

    public void onConnectStateChanged(boolean connected) {
        if (!connected) {
            this.retryCount = 0;
        }
    }

    public void release() {
        MbbProtocolApi.getInstance().unregisterNotifyListener(this.address, "ConnectCardPresenter");
    }
}
