package com.huawei.accessory.ui.mine;

import android.content.Context;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCModeAndLevelInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.IntegerResult;
import com.huawei.accessory.utils.LogUtils;

/**
 * Sends the noise control commands of one headset and hands the answers to a ModeCallback. When
 * the SPP link of the headset is down, a command first asks for the link to be made again; the
 * command itself then fails (or is answered) as the link layer decides.
 */
public class ReconnectHelper {
    private static final String TAG = "ReconnectHelper";

    /**
     * Mode byte of noise cancelling, the only mode with levels.
     */
    private static final byte MODE_NOISE_CANCEL = 1;

    /**
     * Mode byte of pass-through, whose second byte is the voice switch.
     */
    private static final byte MODE_PASS_THROUGH = 2;

    private final String mac;

    private final ModeCallback callback;

    /**
     * For pages that only keep the link of the current device alive.
     *
     * @param context the page
     */
    public ReconnectHelper(Context context) {
        this(context, DeviceInfoManager.getInstance().getDeviceSn(), null);
    }

    /**
     * @param context  the page (commands need no context of their own)
     * @param mac      the headset
     * @param callback receives the answers, may be null
     */
    public ReconnectHelper(Context context, String mac, ModeCallback callback) {
        this.mac = mac;
        this.callback = callback;
    }

    /**
     * Sets the mode with the one-value command: 0 off, 1 noise cancelling, 2 pass-through.
     */
    public void setAncMode(int mode) {
        ensureConnected();
        MbbProtocolApi.getInstance().setAncState((byte) mode, setResultCallback(), mac);
    }

    /**
     * Sets mode and level together; a level of -1 leaves the headset's level as it is. The bytes
     * go in the order the headset reports them (level first, then mode).
     */
    public void setAncModeAndLevel(byte mode, byte level) {
        ensureConnected();
        MbbProtocolApi.getInstance().setAncSwitchChecked(level, mode, setResultCallback(), mac);
    }

    /**
     * Levels exist only in noise cancelling, so the level goes out with that mode.
     */
    public void setAncLevel(int level) {
        setAncModeAndLevel(MODE_NOISE_CANCEL, (byte) level);
    }

    /**
     * The voice switch is the second value of pass-through: 1 on, 0 off.
     */
    public void setVoiceSwitch(boolean isOn) {
        setAncModeAndLevel(MODE_PASS_THROUGH, (byte) (isOn ? 1 : 0));
    }

    /**
     * The mode and level report answers as a notification (service 43, command 42), which the
     * page's notify listener reads.
     */
    public void queryAncMode() {
        ensureConnected();
        MbbProtocolApi.getInstance().queryNoiseReductionMode(mac);
    }

    public void queryAncSwitch() {
        ensureConnected();
        MbbProtocolApi.getInstance().getAncState(new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (callback != null && result != null && result != -1) {
                    callback.onCheckSwitchResult(result);
                }
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "queryAncSwitch failed: " + error);
            }
        }, mac);
    }

    public void queryIntelligentNegotiation() {
        ensureConnected();
        MbbProtocolApi.getInstance().getAncIntelligentNegotiation(new ResultCallback<IntegerResult, Integer>() {
            @Override
            public void onSuccess(IntegerResult result) {
                if (callback != null) {
                    callback.onCheckIntelligentResult(result == null ? -1 : result.getResult());
                }
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "queryIntelligentNegotiation failed: " + error);
                if (callback != null) {
                    callback.onCheckIntelligentResult(-1);
                }
            }
        }, mac);
    }

    /**
     * The scene recognition switch is on when the status query answers 1.
     */
    public void queryTigerSwitch() {
        ensureConnected();
        MbbProtocolApi.getInstance().queryAncStatus(new ResultCallback<IntegerResult, Integer>() {
            @Override
            public void onSuccess(IntegerResult result) {
                if (callback != null && result != null) {
                    callback.setTigerOpen(result.getResult() == 1);
                }
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "queryTigerSwitch failed: " + error);
            }
        }, mac);
    }

    public void queryIntelligentMode() {
        ensureConnected();
        MbbProtocolApi.getInstance().getAncModeAndLevel(new ResultCallback<ANCModeAndLevelInfo, Integer>() {
            @Override
            public void onSuccess(ANCModeAndLevelInfo result) {
                if (callback != null) {
                    callback.onCheckAncIntelligentMode(result);
                }
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "queryIntelligentMode failed: " + error);
            }
        }, mac);
    }

    /**
     * The headset answers a set command with 0 when it took it.
     */
    private ResultCallback<Integer, Integer> setResultCallback() {
        return new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (callback != null) {
                    callback.onSetAncResult(result != null && result == 0);
                }
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "set noise control failed: " + error);
                if (callback != null) {
                    callback.onSetAncResult(false);
                }
            }
        };
    }

    private void ensureConnected() {
        if (!BluetoothDeviceManager.getInstance().isConnected(mac)) {
            LogUtils.logInfo(TAG, "link is down, connecting again");
            BluetoothDeviceManager.getInstance().connectDevice(mac);
        }
    }
}
