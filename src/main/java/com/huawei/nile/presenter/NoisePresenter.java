package com.huawei.nile.presenter;

import android.bluetooth.BluetoothDevice;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.nile.ui.view.NoiseStateListener;

/**
 * Queries and sets which noise modes a long press of the left earbud cycles through, over the
 * long-press commands of MbbProtocolApi (the state is the long-press function: 3 noise cancelling
 * and off, 5 all three, 6 noise cancelling and awareness, 9 off and awareness, 255 none), and
 * hands the headset's answers to the listener (on the main thread, where MbbProtocolApi delivers
 * them). The headset is the app's current device.
 */
public class NoisePresenter {
    private static final String TAG = "NoisePresenter";

    private final NoiseStateListener listener;

    public NoisePresenter(NoiseStateListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the headset for the long-press function of the left earbud.
     */
    public void queryState() {
        MbbProtocolApi.getInstance().getLongPressFunction(true, new ResultCallback<LongPressFunction, Integer>() {
            @Override
            public void onSuccess(LongPressFunction result) {
                LogUtils.logInfo(TAG, "noise state " + result.left);
                listener.onStateReceived(result.left);
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "query noise state failed: " + error);
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * Sets the state on the left earbud; the right side is passed as -1 and left unchanged.
     *
     * @param state state code
     */
    public void setNoiseState(int state) {
        MbbProtocolApi.getInstance().setFunction(state, -1, new ResultCallback<FunctionSetResult, Integer>() {
            @Override
            public void onSuccess(FunctionSetResult result) {
                if (result.isSuccess()) {
                    listener.onSettingApplied();
                } else {
                    LogUtils.logError(TAG, "set noise state refused: " + result.getResult());
                    listener.onSettingFailed();
                }
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "set noise state failed: " + error);
                listener.onSettingFailed();
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * When the headset's A2DP or HFP profile connects again (45059, 45060), asks for its state so
     * the screen shows it.
     *
     * @param message event of the EventBus
     */
    public void handleEvent(EventMessage message) {
        switch (message.getCode()) {
            case 45059:
            case 45060:
                if (message.getData() instanceof BluetoothDevice && ((BluetoothDevice) message.getData())
                        .getAddress().equalsIgnoreCase(DeviceInfoManager.getInstance().getDeviceSn())) {
                    queryState();
                }
                break;
            default:
                break;
        }
    }
}
