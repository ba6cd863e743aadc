package com.huawei.accessory.ui.mine;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.BaseOtaActivity;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCControlInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCMode2DInfo;
import com.huawei.accessory.protocol.mbb.ANCInformation;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.touch.noise.view.NoiseControlView;

/**
 * Queries and sets the noise modes that a press-and-hold of each earbud cycles through, and hands
 * the headset's answers to the view (on the main thread, where MbbProtocolApi delivers them). For
 * the older noise pages it also sets and queries the noise mode, level and scene.
 */
public class NoiseControlPresenter {
    private static final String TAG = "NoiseControlPresenter";

    private final NoiseControlView view;

    /**
     * The older noise pages, which read the answers in onEvent: 28681 mode set, 28682 mode, 28683
     * scene set, 28684 mode and level report, 28686 level set (an ANCInformation, the headset's
     * answer in its result), 302 cycle set and 303 cycle (an int).
     */
    private final BaseOtaActivity page;

    private final String deviceMac;

    public NoiseControlPresenter(NoiseControlView view) {
        this.view = view;
        this.page = null;
        this.deviceMac = null;
    }

    /**
     * For the older noise pages, on the current headset.
     *
     * @param page receives the answers as EventMessages
     */
    public NoiseControlPresenter(BaseOtaActivity page) {
        this.view = null;
        this.page = page;
        this.deviceMac = DeviceInfoManager.getInstance().getDeviceSn();
    }

    /**
     * Makes the link again when it went down while the page was away.
     */
    public void resume() {
        if (!BluetoothDeviceManager.getInstance().isConnected(deviceMac)) {
            LogUtils.logInfo(TAG, "link is down, connecting again");
            BluetoothDeviceManager.getInstance().connectDevice(deviceMac);
        }
    }

    /**
     * Asks the noise mode: 0 off, 1 noise cancelling, 2 pass-through (event 28682).
     */
    public void queryState() {
        MbbProtocolApi.getInstance().getAncState(new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                post(28682, result);
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "query ANC state failed: " + error);
            }
        }, deviceMac);
    }

    /**
     * Sets the noise mode, 0 to 3 (event 28681).
     */
    public void setAncState(int mode) {
        MbbProtocolApi.getInstance().setAncState((byte) mode, resultEvent(28681), deviceMac);
    }

    /**
     * Sets the noise cancelling level; it goes out with noise cancelling, the mode that has levels
     * (event 28686).
     */
    public void setLevel(int level) {
        MbbProtocolApi.getInstance().setAncSwitchChecked((byte) level, (byte) 1, resultEvent(28686), deviceMac);
    }

    /**
     * Sets a smart scene with its level and voice booster (event 28683). The value byte packs them
     * as the headset reports them (ANCSwitchStatusInfo): level in bits 2 to 5, booster in bits 0
     * and 1; 15 and 3 leave them as they are.
     */
    public void setSceneParams(int scene, int level, int booster) {
        MbbProtocolApi.getInstance().setAncSwitchChecked((byte) ((level << 2) | booster), (byte) scene,
                resultEvent(28683), deviceMac);
    }

    /**
     * Asks for the mode and level report (service 43, command 42), which comes as a notification:
     * event 28684 with the mode and the level as common index.
     */
    public void refreshView() {
        MbbProtocolApi.getInstance().registerNotifyListener(deviceMac, TAG, message -> {
            if (message.getServiceID() != 43 || message.getCommandID() != 42) {
                return;
            }
            ANCMode2DInfo report = MbbProtocolCodec.parseAncMode2DInfo(message.getAppData());
            if (report.getANCMode2DInfo() != null) {
                ANCInformation info = new ANCInformation();
                info.setMode(report.getANCModeInfo());
                info.setCommon_index(report.getANCMode2DInfo()[1]);
                page.onEvent(new EventMessage(28684, info));
            }
        });
        MbbProtocolApi.getInstance().queryNoiseReductionMode(deviceMac);
    }

    /**
     * Asks for the noise-control cycle; the one value of the older command is the left earbud's
     * (event 303).
     */
    public void queryHeadsetMode() {
        MbbProtocolApi.getInstance().getNoiseControlFunction(new ResultCallback<ANCControlInfo, Integer>() {
            @Override
            public void onSuccess(ANCControlInfo result) {
                page.onEvent(new EventMessage(303, result.getLeftAncControl()));
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "query noise control failed: " + error);
            }
        }, deviceMac);
    }

    /**
     * Sets the noise-control cycle with the one value of the older command (event 302).
     */
    public void setHeadsetMode(int cycle) {
        MbbProtocolApi.getInstance().setNoiseControlFunction((byte) cycle, null, new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                page.onEvent(new EventMessage(302, result));
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "set noise control failed: " + error);
                page.onEvent(new EventMessage(302, error == null ? -1 : error));
            }
        }, deviceMac);
    }

    private ResultCallback<Integer, Integer> resultEvent(final int code) {
        return new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                post(code, result);
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "command of event " + code + " failed: " + error);
                post(code, error == null ? -1 : error);
            }
        };
    }

    private void post(int code, int result) {
        ANCInformation info = new ANCInformation();
        info.setResult(result);
        page.onEvent(new EventMessage(code, info));
    }

    /**
     * Asks the headset for the noise-control cycle of each earbud.
     *
     * @param mac headset address
     */
    public void queryAncControl(String mac) {
        MbbProtocolApi.getInstance().getNoiseControlFunction(new ResultCallback<ANCControlInfo, Integer>() {
            @Override
            public void onSuccess(ANCControlInfo result) {
                view.onAncControlInfo(result);
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "query noise control failed: " + error);
            }
        }, mac);
    }

    /**
     * Sets the cycle of one earbud; the other side is passed as -1 and left unchanged.
     *
     * @param mac headset address
     * @param left cycle of the left earbud, or -1
     * @param right cycle of the right earbud, or -1
     */
    public void setAncControl(String mac, int left, int right) {
        MbbProtocolApi.getInstance().setNoiseControlFunction((byte) left, (byte) right,
                new ResultCallback<Integer, Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        view.onNoiseControlSetResult(result);
                    }

                    @Override
                    public void onFailure(Integer error) {
                        LogUtils.logError(TAG, "set noise control failed: " + error);
                        view.onNoiseControlSetResult(error == null ? -1 : error);
                    }
                }, mac);
    }
}
