/*
 * Sends headset sound, wear detection and integer-value requests for one device through
 * MbbProtocolApi and hands the replies to the HeadsetSoundView given to the constructor.
 * bindDevice must run first: it stores the address that every request uses and registers two
 * notify listeners. Those listeners filter incoming messages by service and command ID and decode
 * them into a side and a result. unbindDevice removes both listeners by the same names.
 */
package com.huawei.productfeature.findmydevice.model;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.HeadsetSoundResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;

/**
 * Headset sound requests over the MBB protocol.
 */
public class HeadsetSoundPresenterImpl implements HeadsetSoundPresenter {

    private HeadsetSoundView view;
    /**
     * Null until bindDevice runs, so any request made before it carries a null address.
     */
    private String deviceAddress;

    public HeadsetSoundPresenterImpl(HeadsetSoundView view) {
        this.view = view;
    }

    @Override
    public void bindDevice(String address) {
        this.deviceAddress = address;
        // The names "headsetsound_set" and "headsetsound_get" are the keys unbindDevice uses to
        // remove these listeners, so both places must keep the same strings.
        MbbProtocolApi.getInstance().registerNotifyListener(deviceAddress, "headsetsound_set", msg -> onSetMessage(msg));

        MbbProtocolApi.getInstance().registerNotifyListener(deviceAddress, "headsetsound_get", msg -> onGetMessage(msg));
    }

    /**
     * Null messages are ignored, as are messages with other service or command IDs that arrive on
     * this listener.
     */
    private void onSetMessage(ProtocolMessage msg) {
        if (msg == null) {
            return;
        }
        // service 43, command 93: headset sound set
        if (43 == msg.getServiceID() && 93 == msg.getCommandID()) {
            parseSetResult(msg);
        }
    }

    private void onGetMessage(ProtocolMessage msg) {
        if (msg == null) {
            return;
        }
        // service 43, command 94: headset sound get
        if (43 == msg.getServiceID() && 94 == msg.getCommandID()) {
            parseGetResult(msg);
        }
    }

    /**
     * @param channel headset side to address
     */
    @Override
    public void sendHeadsetSound(int channel) {
        // No result callback is attached to this request.
        MbbProtocolApi.getInstance().sendIndexCommand(deviceAddress, channel);
    }


    @Override
    public void sendHeadsetSound(int value, int num) {
        // Both arguments pass unchanged to sendRangeCommand as the side and the state.
        MbbProtocolApi.getInstance().sendRangeCommand(deviceAddress, value, num);
    }

    @Override
    public void requestIntegerValueC() {
        MbbProtocolApi.getInstance().queryIntegerValueC(deviceAddress, new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                view.onIntegerValueCResult(integer);
            }

            @Override
            public void onFailure(Integer integer) {
                // A failure is reported as -1 rather than the error code, so the view sees one
                // value for every kind of failure.
                view.onIntegerValueCResult(-1);
            }
        });
    }

    @Override
    public void queryWearDetection() {
        // Unlike the other queries, this call takes the callback before the address.
        MbbProtocolApi.getInstance().queryWearDetectionStatus(new ResultCallback<WearDetectionStatus, Integer>() {
            @Override
            public void onSuccess(WearDetectionStatus wearDetectionStatus) {
                view.onWearDetectionStatus(wearDetectionStatus);

            }


            @Override
            public void onFailure(Integer integer) {
                view.onWearDetectionFailed(integer);
            }
        }, deviceAddress);
    }


    @Override
    public void requestDeviceMode() {
        // No result callback is attached, so nothing from this request reaches the view here.
        MbbProtocolApi.getInstance().queryDeviceMode(deviceAddress);

    }

    @Override
    public void unbindDevice() {
        MbbProtocolApi.getInstance().unregisterNotifyListener(deviceAddress, "headsetsound_set");
        MbbProtocolApi.getInstance().unregisterNotifyListener(deviceAddress, "headsetsound_get");
    }

    @Override
    public void requestIntegerValueB() {

        MbbProtocolApi.getInstance().queryIntegerValueB(deviceAddress, new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                view.onIntegerValueBResult(integer);
            }

            @Override
            public void onFailure(Integer integer) {
                // A failure is reported as 1, not -1 as in requestIntegerValueC.
                view.onIntegerValueBResult(1);

            }
        });
    }

    private void parseSetResult(ProtocolMessage msg) {


        // Unsuccessful messages are dropped without notifying the view, so the view gets no reply
        // for a failed set.
        if (msg.isSuccess()) {
            HeadsetSoundResult headsetSoundState = MbbProtocolCodec.parseHeadsetsSoundState(msg.getAppData());
            view.onHeadsetSoundSetResult(headsetSoundState.getHeadsetSide(), headsetSoundState.getResult());
        }
    }

    private void parseGetResult(ProtocolMessage msg) {


        if (msg.isSuccess()) {
            // Decoded with the same codec method as the set reply; only the view callback differs.
            HeadsetSoundResult headsetSoundState = MbbProtocolCodec.parseHeadsetsSoundState(msg.getAppData());
            view.onHeadsetSoundStateGetResult(headsetSoundState.getHeadsetSide(), headsetSoundState.getResult());
        }
    }


}
