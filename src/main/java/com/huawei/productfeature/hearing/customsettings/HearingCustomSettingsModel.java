/*
 * Shared state and device access for the custom hearing setup screens, with one instance per
 * earphone address. Presenters use it to query wear and switch state, toggle the switch, and send
 * environment and effect settings through MbbProtocolApi. They also use it to drive HearingEngine
 * test tones and noise checks. Replies come back on protocol callbacks and go to the single
 * registered DataCallBack under a byte id: 37 wear, 58 switch state, 59 switch result, 61 effect
 * status, 63 environment result. Page changes use the HearingCallback from initListener, which
 * must be set before startFragment or the error-page calls. The model also keeps the last test
 * tone so it can be replayed after the error page closes.
 */
package com.huawei.productfeature.hearing.customsettings;

import android.os.Bundle;

import com.huawei.accessory.base.bean.BaseModel;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.SppCommands;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingAidEnhanceEffectStatus;
import com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchEnvironmentResult;
import com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchResult;
import com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchState;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.storage.bean.HearingInfoColumns;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.hearing.base.data.HearingDataManager;
import com.huawei.productfeature.hearing.base.engine.HearingEngine;
import com.huawei.productfeature.hearing.base.engine.NoiseDetectionListener;
import com.huawei.productfeature.hearing.base.mvp.HearingCallback;
import com.huawei.productfeature.hearing.customsettings.contract.ErrorContract;
import com.huawei.productfeature.hearing.customsettings.contract.SettingsContract;

import java.util.Arrays;

class HearingCustomSettingsModel extends BaseModel implements MessageListener {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile HearingCustomSettingsModel uniqueInstance;
    private String mac;
    private boolean isShowErrorFragment;
    /**
     * Last tone level, frequency and side from startTestAudio, replayed by reStartFragment. The
     * level is 0 until the first tone; setDestroy resets the values to 60 and 500.
     */
    private int dBval;
    private int freq = 500;
    private boolean isRight;
    /**
     * Effect mode last passed to setHearingEffectStatus, reused when the device reports effect
     * status 1.
     */
    private int model;
    private HearingCallback iRouter;
    private SettingsContract iArgument;
    private ErrorContract iErrorArgument;
    /**
     * Cached environment value; the finish presenter sends it only when it is non-zero.
     */
    private int switchEnvironmentModel;
    /**
     * Once true, startTestAudio and reStartFragment play no more tones.
     */
    private Boolean isAppraiseFinish = false;
    private Boolean isTesting = false;
    /**
     * Holds one receiver at a time: registerListener replaces it, and unRegisterListener leaves it
     * set.
     */
    private DataCallBack dataCallBack;

    public HearingCustomSettingsModel(String mac) {
        this.mac = mac;
        LogUtils.logDebug("HearingBaseSettingsModel", "mac");
    }

    /**
     * A request for a different address replaces the shared instance. For example, asking for
     * address B after A drops all of A's state, while asking for A again returns the same object.
     * The second check inside the lock stops two racing threads from both creating an instance.
     */
    public static HearingCustomSettingsModel getInstance(String mac) {
        if (uniqueInstance == null || !mac.equals(uniqueInstance.mac)) {
            synchronized (HearingCustomSettingsModel.class) {
                if (uniqueInstance == null || !mac.equals(uniqueInstance.mac)) {
                    uniqueInstance = new HearingCustomSettingsModel(mac);
                }
            }
        }
        return uniqueInstance;
    }

    public void initListener(HearingCallback iRouter) {
        this.iRouter = iRouter;
    }

    public void initArgumentListener(SettingsContract iArgument) {
        this.iArgument = iArgument;
    }

    public void initErrorListener(ErrorContract iErrorArgument) {
        this.iErrorArgument = iErrorArgument;
    }

    /**
     * Relies on initListener having set iRouter.
     */
    public void startFragment(String tag) {
        iRouter.showFragment(tag);
    }

    public void startFragment(String tag, Bundle bundle) {
        iRouter.showFragmentWithArgs(tag, bundle);
    }

    /**
     * Hides the error page, clears the flag and, unless the test is finished, replays the tone the
     * error page stopped.
     */
    public void hintErrorFragment() {
        LogUtils.logDebug("HearingCustomSettingsModel", "hintErrorFragment");
        iRouter.hideErrorFragment();
        isShowErrorFragment = false;
        reStartFragment();
    }

    public void reStartFragment() {
        if (isAppraiseFinish) {
            LogUtils.logDebug("HearingCustomSettingsModel", "reStartFragment but test is finish");
            return;
        }
        LogUtils.logDebug("HearingCustomSettingsModel", "reStartFragment");

        HearingEngine.getInstance().playTestTone(dBval, freq, isRight);
    }

    /**
     * Stops the tone while the error page is shown and resets the error page's button state to
     * false.
     */
    public void showErrorFragment() {
        iRouter.showErrorFragment();
        isShowErrorFragment = true;
        if (iErrorArgument != null) {
            iErrorArgument.setErrorFragment(false);
        }
        HearingEngine.getInstance().stopTestTone();
    }

    public void checkEnvironment() {
        HearingEngine.getInstance().checkEnvironment(false, 0.0);
    }

    public void stopCheckEnvironment() {
        HearingEngine.getInstance().stopCheckEnvironment();
    }

    /**
     * Ignored once setAppraiseFinish(true) has run. Otherwise it records the tone first, so that
     * reStartFragment can replay the same values.
     */
    public void startTestAudio(int db_val, int freq, Boolean isRight) {
        if (isAppraiseFinish){
            LogUtils.logDebug("HearingCustomSettingsModel", "click startTestAudio but test is finish");
        }else {
            this.dBval = db_val;
            this.freq = freq;
            this.isRight = isRight;
            LogUtils.logDebug("startTestAudio", "dbVal = " + db_val + "freq = " + freq + "isRight = " + isRight);
            HearingEngine.getInstance().playTestTone(db_val, freq, isRight);
        }
    }
    /**
     * Without an error contract the result is only logged.
     */
    public void refreshErrorButtonStatus(boolean result) {
        if (iErrorArgument != null) {
            iErrorArgument.setErrorFragment(result);
        } else {
            LogUtils.logDebug("HearingCustomSettingsModel", " errorfrgment iErrorArgument== null");
        }
    }

    public void setNoiseDetectionListener(NoiseDetectionListener noiseDetectionListener){
        HearingEngine.getInstance().setNoiseDetectionListener(noiseDetectionListener);
    }

    public double[] getPelvifenData(){
        return HearingEngine.getInstance().getPelvifenData();
    }
    public Boolean getHearingLoss(){
        return HearingEngine.getInstance().getHearingLoss();
    }

    /**
     * Handles effect status the device reports through onNotify. Value 1 resends the effect for
     * the cached mode, and any other value that reaches here goes to the callback as id 61. Value
     * 2 never arrives, because onNotify filters it out.
     */
    private ResultCallback<HearingAidEnhanceEffectStatus, Integer> iRspListener = new ResultCallback<HearingAidEnhanceEffectStatus, Integer>() {
        @Override
        public void onSuccess(HearingAidEnhanceEffectStatus hearingAidEnhanceEffectStatus) {
            if (dataCallBack == null) {
                LogUtils.logDebug("dataCallBack = null");
                return;
            }
            if (hearingAidEnhanceEffectStatus.getValue() == 1) {
                setHearingEffectStatus(model);
            } else {
                dataCallBack.onData((byte) 61, hearingAidEnhanceEffectStatus);
            }
        }

        @Override
        public void onFailure(Integer errCode) {
            LogUtils.logDebug("HearingCustomSettingsModel", "setHearingAidEnhanceEffect errorCode = " + errCode);
        }
    };
    /**
     * Mode 0 prepares the default effect and stores it only when this address has no record, or
     * its record has id -1. Any other mode prepares the custom effect and always stores it. The
     * data is then sent to the device with the mode narrowed to a byte.
     */
    public void setHearingEffectStatus(int model) {
        this.model = model;
        byte[] data;
        if (model == 0) {
            HearingEngine.getInstance().prepareDefaultEffect();
            data = HearingEngine.getInstance().getEffectData();
            if (HearingDataManager.getInstance().queryByMac(mac) == null || HearingDataManager.getInstance().queryByMac(mac).getId() == -1) {
                saveEffectData(data);
            }
        } else {
            HearingEngine.getInstance().prepareCustomEffect();
            data = HearingEngine.getInstance().getEffectData();
            saveEffectData(data);
        }
        SppCommands.prepareHearingEffectCommand();
        MbbProtocolApi.getInstance().setHearingEffect((byte) model, data, mac);
    }


    /**
     * The result goes out as id 37. Failures are only logged, so the polling fragment simply asks
     * again on its next tick.
     */
    public void checkWearState() {
        MbbProtocolApi.getInstance().queryWearState(new ResultCallback<WearDetectionStatus, Integer>() {
            @Override
            public void onSuccess(WearDetectionStatus data) {
                if (dataCallBack == null) {
                    LogUtils.logDebug("dataCallBack = null");
                } else {
                    dataCallBack.onData((byte) 37, data);
                }
            }

            @Override
            public void onFailure(Integer errorResult) {
                LogUtils.logDebug("HearingCustomSettingsModel", "checkWearState errorCode = " + errorResult);
            }
        }, mac);
    }

    /**
     * Open and close both report under id 59, so a receiver cannot tell from the id which command
     * the result belongs to.
     */
    public void openHearing() {
        MbbProtocolApi.getInstance().setHearingSwitch((byte) 1, new ResultCallback<HearingSwitchResult, Integer>() {
                    @Override
                    public void onSuccess(HearingSwitchResult switchResult) {
                        if (dataCallBack == null) {
                            LogUtils.logDebug("dataCallBack = null");
                            return;
                        }
                        dataCallBack.onData((byte) 59, switchResult);
                    }

                    @Override
                    public void onFailure(Integer errCode) {
                        LogUtils.logDebug("HearingCustomSettingsModel", "openHearing errorCode = " + errCode);
                    }
                },
                mac);
    }

    public void closeHearing() {
        MbbProtocolApi.getInstance().setHearingSwitch((byte) 0, new ResultCallback<HearingSwitchResult, Integer>() {
                    @Override
                    public void onSuccess(HearingSwitchResult switchResult) {
                        if (dataCallBack == null) {
                            LogUtils.logDebug("dataCallBack = null");
                            return;
                        }
                        dataCallBack.onData((byte) 59, switchResult);
                    }

                    @Override
                    public void onFailure(Integer errCode) {
                        LogUtils.logDebug("HearingCustomSettingsModel", "closeHearing errorCode = " + errCode);
                    }
                },
                mac);
    }

    /**
     * The queried state goes out as id 58; failures are only logged.
     */
    public void getHearing() {
        MbbProtocolApi.getInstance().queryHearingSwitch(new ResultCallback<HearingSwitchState, Integer>() {
                    @Override
                    public void onSuccess(HearingSwitchState switchState) {
                        if (dataCallBack == null) {
                            LogUtils.logDebug("dataCallBack = null");
                            return;
                        }
                        dataCallBack.onData((byte) 58, switchState);
                    }

                    @Override
                    public void onFailure(Integer errCode) {
                        LogUtils.logDebug("HearingCustomSettingsModel", "getHearing errorCode = " + errCode);
                    }
                },
                mac);
    }

    /**
     * Narrowing to byte keeps only the low 8 bits, so 258 would be sent as 2.
     */
    public void setHearingSwitchEnvironment(int model) {
        MbbProtocolApi.getInstance().setHearingSwitchEnvironment((byte) model, new ResultCallback<HearingSwitchEnvironmentResult, Integer>() {
                    @Override
                    public void onSuccess(HearingSwitchEnvironmentResult environmentResult) {
                        if (dataCallBack == null) {
                            LogUtils.logDebug("dataCallBack = null");
                            return;
                        }
                        dataCallBack.onData((byte) 63, environmentResult);
                    }

                    @Override
                    public void onFailure(Integer errCode) {
                        LogUtils.logDebug("HearingCustomSettingsModel", "setHearingSwitchEnvironment errorCode = " + errCode);
                    }
                },
                mac);
    }


    /**
     * Resets the stored tone to 60 at 500 with isRight false, then releases the engine.
     */
    public void setDestroy() {
        dBval = 60;
        freq = 500;
        isRight = false;
        HearingEngine.getInstance().release();
    }

    /**
     * Saves one record with the effect bytes and this address.
     */
    private void saveEffectData(byte[] effectData) {
        HearingInfoColumns info = new HearingInfoColumns();
        info.setData(effectData);
        info.setMac(mac);
        HearingDataManager.getInstance().save(info);
    }

    public void setAppraiseFinish(boolean result) {
        this.isAppraiseFinish = result;
    }

    public void setIsTesting(Boolean isTesting) {
        this.isTesting = isTesting;
    }

    public Boolean getIsTesting() {
        return this.isTesting;
    }

    public void setEnhanceEffectModelCache(int model) {
        this.switchEnvironmentModel = model;
    }

    public int getEnhanceEffectModelCache() {
        return this.switchEnvironmentModel;
    }

    /**
     * The tag keys the protocol registration so unRegisterListener can remove it, while the model
     * itself receives the protocol notifications.
     */
    public void registerListener(String tag, DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
        MbbProtocolApi.getInstance().registerListener(mac, tag, this);
    }

    public void unRegisterListener(String tag) {
        MbbProtocolApi.getInstance().unregisterListener(mac, tag);
    }

    /**
     * Handles only service id 43 with command id 61. A parsed value of 2 is only logged, and any
     * other value goes to iRspListener.
     */
    @Override
    public void onNotify(ProtocolMessage msg) {
        if (msg == null || msg.getServiceID() != 43) {
            LogUtils.logDebug("HearingCustomSettingsModel", "notify success return");
            return;
        }

        if (msg.getCommandID() == 61) {
            HearingAidEnhanceEffectStatus effectStatus = SppCommands.parseHearingAidEnhanceEffect(msg.getAppData());
            if (effectStatus.getValue() == 2) {
                LogUtils.logDebug("HearingCustomSettingsModel", "WDRC SETRESENT");
            } else {
                LogUtils.logDebug("HearingCustomSettingsModel", "WDRC Parsing the reported success" + Arrays.toString(msg.getAppData()));
                iRspListener.onSuccess(effectStatus);
            }
        }
    }

    public boolean isShowErrorFragment() {
        LogUtils.logDebug("HearingCustomSettingsModel", "isShowErrorFragment："+isShowErrorFragment);
        return isShowErrorFragment;
    }

    /**
     * Receives each forwarded reply with the id it was sent under; implementers switch on that id
     * and check the object's type before casting.
     */
    public interface DataCallBack {
        void onData(byte commandId, Object object);
    }
}
