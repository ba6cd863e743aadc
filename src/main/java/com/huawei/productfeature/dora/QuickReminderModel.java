/*
 * Manages the smart-voice (text-to-speech) switch of a device. On construction it binds
 * HiscenarioService; once bound, it reads the switch from SmartVoiceConfig, reports it to the
 * listener and sends it to the service with the "enableTextToSpeech" command. A successful reply
 * is stored under a preference key built from the hashed device id and echoed to the listener.
 * setSmartVoice only updates the local config and notifies the listener, so callers pair it with
 * sendEnableDoraCommand.
 */
package com.huawei.productfeature.dora;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.huawei.accessory.base.bean.BaseModel;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.config.SmartVoiceConfig;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.scenario.aidl.HiscenarioService;
import com.huawei.scenario.aidl.callback.ScenarioCallback;
import com.huawei.productfeature.dora.presenter.DoraAbilityPresenter;
import com.huawei.productfeature.dora.presenter.DoraAbilityView;
import com.huawei.productfeature.dora.scenario.DoraConfigUtils;

public class QuickReminderModel extends BaseModel {
    private DoraAbilityPresenter doraAbilityPresnter;

    private HiscenarioService mDoraService;

    private Context mContext;

    // 设备唯一标识
    private String mac;

    private String deviceId;

    // 智能语音开关
    private boolean isSmartVoice;

    /**
     * Singleton settings object; getQuickReminderState does nothing while it is null.
     */
    private SmartVoiceConfig config;

    private QuickReminderCallback doraDataCallBack;

    public QuickReminderModel(Context context, String deviceId, String mac) {
        mContext = context;
        this.deviceId = deviceId;
        this.mac = mac;
        config = SmartVoiceConfig.getInstance();
        bindDoraService();
    }

    public void registerListener(QuickReminderCallback callback) {
        doraDataCallBack = callback;
    }

    public void unRegisterListener() {
        doraDataCallBack = null;
    }

    /**
     * Runs automatically from onServiceBound; returns silently until the service is bound. The
     * listener hears the value now, and again if the service confirms it.
     */
    public void getQuickReminderState() {
        if (mDoraService == null ||  config == null) {
            return;
        }
        isSmartVoice = config.isSmartVoiceEnabled();
        LogUtils.logInfo("QuickReminderModel", "isSmartVoice:" + isSmartVoice);
        if (doraDataCallBack != null) {
            doraDataCallBack
                    .onDataReceived("enableTextToSpeech", String.valueOf(isSmartVoice));
        }
        sendEnableDoraCommand(isSmartVoice);
    }

    private void bindDoraService() {
        DoraAbilityView doraAbilityView = new DoraAbilityView() {
            @Override
            public void showDeviceId(final String deviceId) {
                // The delivered id is only logged; deviceId keeps the constructor value.
                LogUtils.logInfo("QuickReminderModel", "GetDeviceIdResult Success");

            }

            @Override
            public void onServiceBound(HiscenarioService hiscenarioService) {
                LogUtils.logInfo("QuickReminderModel", "Bind HiscenarioService Success");
                QuickReminderModel.this.onServiceBound(hiscenarioService);
            }

            @Override
            public void showSportResult(int code) {
            }

            @Override
            public void showShortAudioState(boolean result) {
            }
        };
        doraAbilityPresnter = new DoraAbilityPresenter(doraAbilityView);
        doraAbilityPresnter.bindHiscenarioService();
    }

    /**
     * The service is not contacted here; the listener is told the new value at once, before any
     * service reply.
     */
    public void setSmartVoice(boolean smartVoice) {
        if (config != null) {
            config.setSmartVoiceEnabled(smartVoice);
        }
        if (doraDataCallBack != null) {
            doraDataCallBack
                    .onDataReceived("enableTextToSpeech", String.valueOf(smartVoice));
        }
    }

    private void onServiceBound(HiscenarioService hiscenarioService) {
        mDoraService = hiscenarioService;
        getQuickReminderState();
    }

    public void unbindRemoteService() {
        if (doraAbilityPresnter != null) {
            doraAbilityPresnter.unbindHiscenarioService();
        }
    }

    /**
     * sendEnableDoraCommand:开关是否开启
     *
     * @param isOpen 是否开启
     */
    public void sendEnableDoraCommand(final boolean isOpen) {
        // Unlike the morning-greeting senders, this path has no hardware-version check.
        if (mDoraService == null || !DoraConfigUtils.checkNetworkAvailable()) {
            LogUtils.logInfo("QuickReminderModel", "service not bind or network error");
            return;
        }
        Intent event = new Intent("AudioPlugin");
        event.putExtra("command", "enableTextToSpeech");
        event.putExtra("args", String.valueOf(isOpen));
        try {
            mDoraService.handleEvent(event, new ScenarioCallback() {
                @Override
                public void onResult(Intent resultIntent) {
                    if (resultIntent == null) {
                        return;
                    }
                    boolean result = resultIntent.getBooleanExtra("result", false);
                    LogUtils.logInfo("QuickReminderModel", "set isOpen=" + isOpen
                            + ",mDoraService.handleEvent callback success. result=" + result);
                    // Only a confirmed change is stored and echoed; a false or missing result
                    // leaves the preference and the view as they were.
                    if (result) {
                        // The key is "enableTextToSpeechkey" plus the encoded hash of deviceId,
                        // and the stored value is the boolean that was sent.
                        SharedPreferenceUtils.put("enableTextToSpeechkey"
                                + DeviceIdEncoder
                                .encode(DeviceIdEncoder.hash(deviceId)), isOpen);
                        if (doraDataCallBack != null) {
                            doraDataCallBack
                                    .onDataReceived("enableTextToSpeech",
                                            String.valueOf(isOpen));
                        }
                    }
                }
            });
        } catch (RemoteException | NullPointerException e) {
            LogUtils.logDebug("QuickReminderModel", "ENABLETEXT_TOSPEECH ERROR");
        }
    }

    /**
     * The command is "enableTextToSpeech" and result is "true" or "false".
     */
    public interface QuickReminderCallback {
        void onDataReceived(String command, String result);
    }
}
