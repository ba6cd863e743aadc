package com.huawei.productfeature.hearing.base.mvp;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.SppCommands;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchState;
import com.huawei.accessory.utils.LogUtils;

/**
 * Asks the headset for its hearing enhancement main switch (service 43, command 58) for a detail
 * page's hearing card. A headset that cannot answer has no hearing ability (-1). While init (or
 * registerListener) holds, the switch reports the headset sends on the same command reach the
 * page too.
 */
public class HearingAbilityPresenter {
    private static final String TAG = "HearingAbilityPresenter";

    private static final String LISTENER_TAG = "HearingAbilityListener";

    private final String mac;

    private HearingAbilityCallback callback;

    private final MessageListener switchListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage message) {
            if (message.getServiceID() != (byte) 43 || message.getCommandID() != (byte) 58) {
                return;
            }
            report(SppCommands.parseVoiceRecResult(message.getAppData()).getValue());
        }
    };

    public HearingAbilityPresenter(String mac, HearingAbilityCallback callback) {
        this.mac = mac;
        this.callback = callback;
    }

    /**
     * Listens to the headset's switch reports.
     */
    public void init() {
        MbbProtocolApi.getInstance().registerNotifyListener(mac, LISTENER_TAG, switchListener);
    }

    public void registerListener() {
        init();
    }

    public void queryHearingAbility() {
        MbbProtocolApi.getInstance().queryHearingSwitch(new ResultCallback<HearingSwitchState, Integer>() {
            @Override
            public void onSuccess(HearingSwitchState state) {
                report(state == null ? -1 : state.getValue());
            }

            @Override
            public void onFailure(Integer errorCode) {
                LogUtils.logInfo(TAG, "no hearing ability, error " + errorCode);
                report(-1);
            }
        }, mac);
    }

    /**
     * Stops listening to the headset's switch reports.
     */
    public void unregisterListener() {
        MbbProtocolApi.getInstance().unregisterNotifyListener(mac, LISTENER_TAG);
    }

    /**
     * The page closes: no report reaches it anymore.
     */
    public void release() {
        unregisterListener();
        callback = null;
    }

    private void report(int result) {
        HearingAbilityCallback target = callback;
        if (target != null) {
            target.onResult(result);
        }
    }
}
