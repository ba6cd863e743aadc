/*
 * Keeps the morning-greeting scenario of one device in step with a bound HiscenarioService,
 * sending "AudioPlugin" intents whose "command" extra names the operation: queryScenario,
 * updateScenario, queryChannelInfo or queryCity. Construction starts the bind. The bind leads to a
 * device-id request, and the device id leads to saving the per-device preference key and querying
 * the scenario. The query reply either enables a default scenario or sends the returned content
 * back as an update. Every reply with a true "result", except the TTS control reply, reaches the
 * registered MorningGreetingsCallback as a command name plus a string payload. Each send returns
 * early unless the service is bound, the network is up and the hardware version passes
 * DoraConfigUtils.isValidDeviceId.
 */
package com.huawei.productfeature.dora;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.bean.BaseModel;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.scenario.aidl.HiscenarioService;
import com.huawei.scenario.aidl.callback.ScenarioCallback;
import com.huawei.productfeature.dora.model.ScenarioRequest;
import com.huawei.productfeature.dora.model.VoiceSettings;
import com.huawei.productfeature.dora.presenter.DoraAbilityPresenter;
import com.huawei.productfeature.dora.presenter.DoraAbilityView;
import com.huawei.productfeature.dora.scenario.DoraConfigUtils;

public class MorningGreetingsModel extends BaseModel {
    /**
     * Starts as three null entries until setMorningGreetingsStates replaces it; it is passed
     * unchanged into the scenario JSON.
     */
    private String[] musicArray = new String[3];

    /**
     * Default weather cities: three entries that all point at the current location, used until the
     * caller supplies its own array.
     */
    private String[] cityArray = {"current_location", "current_location", "current_location"};

    /**
     * Null until onServiceBound fires; every send method checks it before calling handleEvent.
     */
    private HiscenarioService mDoraService;

    private Context mContext;

    /**
     * Set only by a successful updateScenario reply; while it is empty, controlMorningGreetingTts
     * sends nothing.
     */
    private String scenarioId;

    private DoraAbilityPresenter doraAbilityPresnter;

    /**
     * Starts with the constructor value and is replaced by the id delivered to showDeviceId; it
     * goes into both the query request and the built JSON.
     */
    private String mDeviceId;

    /**
     * "morning_greeting_key" plus the encoded hashed device id, set by saveMorningKey; a stored
     * value of "first" means a scenario was already written for this device.
     */
    private String mDoraMorningKey;

    // 设备唯一标识
    private String mac;

    /**
     * Only one listener is kept: registering replaces the previous one, and each reply path checks
     * for null before calling it.
     */
    private MorningGreetingsCallback doraDataCallBack;

    /**
     * Binding starts here, so the service is not usable right after construction; calls made
     * before onServiceBound return at the null check.
     */
    public MorningGreetingsModel(Context context, String deviceId, String mac) {
        mContext = context;
        mDeviceId = deviceId;
        this.mac = mac;
        bindDoraService();
    }

    public void registerListener(MorningGreetingsCallback callback) {
        doraDataCallBack = callback;
    }

    public void unRegisterListener() {
        doraDataCallBack = null;
    }

    public void getMorningGreetingsAudio() {
        sendQueryChannelInfoCommand();
    }

    public void getMorningGreetingsWeatherCity(String keyWord) {
        sendQueryCityCommand(keyWord);
    }

    /**
     * A null voiceSettings is ignored. The arrays are stored before the JSON is built because
     * buildScenarioJson reads the fields, and they stay in place for later builds.
     */
    public void setMorningGreetingsStates(VoiceSettings voiceSettings, String[] musicArray,
                                          String[] cityArray) {
        if (voiceSettings == null) {
            return;
        }
        this.musicArray = musicArray;
        this.cityArray = cityArray;
        String scenarioRequestJson = buildScenarioJson(voiceSettings);
        sendUpdateScenarioCommand(scenarioRequestJson);
    }

    public void unbindRemoteService() {
        if (doraAbilityPresnter != null) {
            doraAbilityPresnter.unbindHiscenarioService();
        }
    }

    /**
     * The view callbacks chain the startup: onServiceBound stores the service and requests the
     * device id, and showDeviceId saves the key and then queries the scenario.
     */
    private void bindDoraService() {
        DoraAbilityView doraAbilityView = new DoraAbilityView() {
            @Override
            public void showDeviceId(final String deviceId) {
                mDeviceId = deviceId;

                // This must run before the query, because the query reply reads mDoraMorningKey to
                // decide between enabling defaults and re-sending the content.
                saveMorningKey(mDeviceId, mac);

                sendQueryScenarioCommand();
            }

            @Override
            public void onServiceBound(HiscenarioService hiscenarioService) {
                LogUtils.logInfo("MorningGreetingsModel", "Bind HiscenarioService Success");
                mDoraService = hiscenarioService;
                // The id arrives asynchronously through showDeviceId above.
                doraAbilityPresnter.requestDeviceId(mContext, mac);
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
     * saveMorningKey : 保存早问候SharedPreference中Key
     */
    private void saveMorningKey(String volumeType, String deviceMac) {
        // volumeType receives the device id from showDeviceId. Both values are hashed and encoded
        // before they are used in preference keys.
        String encodeMac = DeviceIdEncoder.encode(DeviceIdEncoder.hash(deviceMac));
        String encodeDeviceId = DeviceIdEncoder.encode(DeviceIdEncoder.hash(volumeType));
        // The mac-keyed entry records which device id this mac last mapped to. If the mac was
        // stored with "A" and now maps to "B", "B" is stored and the morning key for "A" is
        // removed, so the "first" marker of the old id does not linger.
        String lastValue = SharedPreferenceUtils
                .get("morning_greeting_key" + encodeMac, "");
        SharedPreferenceUtils.put("morning_greeting_key" + encodeMac, encodeDeviceId);
        if (!TextUtils.isEmpty(lastValue) && !TextUtils.equals(lastValue, encodeDeviceId)) {
            SharedPreferenceUtils.remove("morning_greeting_key" + lastValue);
        }
        mDoraMorningKey = "morning_greeting_key" + encodeDeviceId;
    }

    private void sendQueryScenarioCommand() {
        // Same guard as the other senders: an unbound service or no network means nothing is sent
        // and no callback follows.
        if (mDoraService == null || !DoraConfigUtils.checkNetworkAvailable()) {
            LogUtils.logInfo("MorningGreetingsModel", "service not bind or network error");
            return;
        }

        // Validity is checked on the hardware version from DeviceInfoManager, not on mDeviceId.
        if (!DoraConfigUtils.isValidDeviceId(
                DeviceInfoManager.getInstance().getHardwareVersion())) {
            LogUtils.logInfo("MorningGreetingsModel",
                    "Function sendUpdateDoraCommand: can not get deviceid");
            return;
        }
        Intent event = new Intent("AudioPlugin");
        event.putExtra("command", "queryScenario");
        // The request names the device and the "morningHello" scenario type and is sent as Gson
        // JSON in the "args" extra.
        ScenarioRequest request = new ScenarioRequest();
        request.setDeviceId(mDeviceId);
        request.setType("morningHello");
        String jsonStr = new Gson().toJson(request);
        event.putExtra("args", jsonStr);
        try {
            mDoraService.handleEvent(event, new ScenarioCallback() {
                @Override
                public void onResult(Intent resultIntent) {
                    if (resultIntent == null) {
                        return;
                    }
                    LogUtils.logInfo("MorningGreetingsModel",
                            "queryScenario");
                    boolean queryState = resultIntent.getBooleanExtra("result",
                            false);
                    if (queryState) {
                        String scenarioContent = resultIntent
                                .getStringExtra("content");
                        // The content is forwarded even when it is null or empty; the presenter
                        // drops empty payloads.
                        if (doraDataCallBack != null) {
                            doraDataCallBack.onDataReceived("queryScenario",
                                    scenarioContent);
                        }
                        // With no "first" marker, empty content means no scenario exists yet, so
                        // defaults are enabled; non-empty content is marked and written back as
                        // is. With the marker present the content is written back; empty content
                        // is then dropped by sendUpdateScenarioCommand.
                        if (isMorningKeyEmpty()) {
                            if (TextUtils.isEmpty(scenarioContent)) {
                                enableMorningGreeting();
                            } else {
                                SharedPreferenceUtils.put(mDoraMorningKey,
                                        "first");
                                sendUpdateScenarioCommand(scenarioContent);
                            }
                        } else {
                            sendUpdateScenarioCommand(scenarioContent);
                        }
                    } else {
                        LogUtils.logDebug("MorningGreetingsModel", "queryScenario Fail!");
                    }
                }
            });
        } catch (RemoteException e) {
            LogUtils.logDebug("MorningGreetingsModel", "QUERY_SCENARIO ERROR");
        }

    }

    private boolean isMorningKeyEmpty() {
        String morningValue = SharedPreferenceUtils.get(mDoraMorningKey, "");
        LogUtils.logInfo("MorningGreetingsModel", "morningValue = " + morningValue);
        return TextUtils.isEmpty(morningValue);
    }

    private void enableMorningGreeting() {
        LogUtils.logInfo("MorningGreetingsModel", "Enable morning greeting!");
        // Positional flags as the presenter reads them: master switch on, weather on, calendar
        // off, music off, and the last two off.
        VoiceSettings voiceSettings = new VoiceSettings(true, true, false, false, false, false);
        voiceSettings.setToneSelected(true);
        voiceSettings.setHelloStringSelected(true);
        // Default greeting text, used with the tone and greeting options selected.
        voiceSettings.setHelloString("上午好");
        String scenarioRequestJson = buildScenarioJson(voiceSettings);
        sendUpdateScenarioCommand(scenarioRequestJson);
    }

    private void sendUpdateScenarioCommand(final String jsonStr) {
        if (mDoraService == null || !DoraConfigUtils.checkNetworkAvailable()) {
            LogUtils.logInfo("MorningGreetingsModel", "service not bind or network error");
            return;
        }
        if (!DoraConfigUtils.isValidDeviceId(
                DeviceInfoManager.getInstance().getHardwareVersion())) {
            LogUtils.logInfo("MorningGreetingsModel",
                    "Function sendEnableDoraCommand: can not get deviceid");
            return;
        }
        // An empty payload is dropped before any intent is built, so no reply and no callback
        // follow.
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.logInfo("MorningGreetingsModel", "jsonStr is null");
            return;
        }
        Intent updateEvent = new Intent("AudioPlugin");
        updateEvent.putExtra("command", "updateScenario");
        updateEvent.putExtra("args", jsonStr);
        try {
            mDoraService.handleEvent(updateEvent, new ScenarioCallback() {
                @Override
                public void onResult(Intent resultIntent) {
                    LogUtils.logInfo("MorningGreetingsModel",
                            "updateScenario");
                    if (resultIntent == null) {
                        return;
                    }
                    boolean enableState = resultIntent
                            .getBooleanExtra("result", false);
                    if (enableState) {
                        // On success the returned scenario id is kept for TTS control, and the
                        // marker is written so that later queries take the re-send branch.
                        scenarioId = resultIntent
                                .getStringExtra("scenarioId");
                        SharedPreferenceUtils.put(mDoraMorningKey,
                                "first");
                        LogUtils.logDebug("MorningGreetingsModel",
                                "updateScenario success");
                        // The listener gets the JSON that was sent, not the reply, so the
                        // presenter parses it as the new scenario state.
                        if (doraDataCallBack != null) {
                            doraDataCallBack.onDataReceived("updateScenario",
                                    jsonStr);
                        }
                    } else {
                        LogUtils.logDebug("MorningGreetingsModel",
                                "updateScenario  fail!");
                    }
                }
            });
        } catch (RemoteException | NullPointerException e) {
            LogUtils.logDebug("MorningGreetingsModel", "UPDATE_SCENARIO ERROR");

        }
    }

    /**
     * Works only after a successful updateScenario has stored scenarioId. The reply is only
     * logged; no listener is notified.
     */
    public void controlMorningGreetingTts(boolean booleanExtra) {
        if (TextUtils.isEmpty(scenarioId)) {
            return;
        }
        if (mDoraService == null || !DoraConfigUtils.checkNetworkAvailable()) {
            LogUtils.logInfo("MorningGreetingsModel", "service not bind or network error");
            return;
        }

        if (!DoraConfigUtils.isValidDeviceId(
                DeviceInfoManager.getInstance().getHardwareVersion())) {
            LogUtils.logInfo("MorningGreetingsModel",
                    "Function sendEnableDoraCommand: can not get deviceid");
            return;
        }
        Intent updateEvent = new Intent("AudioPlugin");
        updateEvent.putExtra("command", "updateScenario");
        // booleanExtra becomes the closeScenario argument of buildMorningGreetCloseJson, together
        // with the stored scenario id.
        updateEvent.putExtra("args", buildControlScenarioJson(booleanExtra));
        try {
            mDoraService.handleEvent(updateEvent, new ScenarioCallback() {
                @Override
                public void onResult(Intent resultIntent) {
                    LogUtils.logInfo("MorningGreetingsModel",
                            "updateScenario");
                    if (resultIntent == null) {
                        return;
                    }
                    boolean enableState = resultIntent
                            .getBooleanExtra("result", false);
                    LogUtils.logDebug("MorningGreetingsModel",
                            " closeMorningGreetingSettings = " + enableState);
                }
            });
        } catch (RemoteException | NullPointerException e) {
            LogUtils.logDebug("MorningGreetingsModel", "UPDATE_SCENARIO ERROR");

        }
    }

    /**
     * sendQueryChannelInfoCommand:查询早问候音频频道信息
     */
    private void sendQueryChannelInfoCommand() {
        // The command has no args; a successful reply passes its "content" extra to the listener
        // as "queryChannelInfo".
        if (mDoraService == null || !DoraConfigUtils.checkNetworkAvailable()) {
            LogUtils.logInfo("MorningGreetingsModel", "service not bind or network error");
            return;
        }
        if (!DoraConfigUtils.isValidDeviceId(
                DeviceInfoManager.getInstance().getHardwareVersion())) {
            LogUtils.logInfo("MorningGreetingsModel",
                    "Function sendSelectDoraCommand: can not get deviceid");
            return;
        }
        Intent event = new Intent("AudioPlugin");
        event.putExtra("command", "queryChannelInfo");
        try {
            mDoraService.handleEvent(event, new ScenarioCallback() {
                @Override
                public void onResult(Intent resultIntent) {
                    LogUtils.logInfo("MorningGreetingsModel",
                            "queryChannelInfo");
                    if (resultIntent == null) {
                        return;
                    }
                    boolean queryState = resultIntent.getBooleanExtra("result",
                            false);
                    if (queryState && doraDataCallBack != null) {
                        String scenarioContent = resultIntent
                                .getStringExtra("content");
                        doraDataCallBack.onDataReceived("queryChannelInfo",
                                scenarioContent);
                    }
                }
            });
        } catch (RemoteException | NullPointerException e) {
            LogUtils.logDebug("MorningGreetingsModel", "QUERY_CHANNEL_INFO ERROR");
        }
    }

    /**
     * sendQueryCityCommand:查询城市
     */
    private void sendQueryCityCommand(String keyWord) {
        if (mDoraService == null || !DoraConfigUtils.checkNetworkAvailable()) {
            LogUtils.logInfo("MorningGreetingsModel", "service not bind or network error");
            return;
        }
        if (!DoraConfigUtils.isValidDeviceId(
                DeviceInfoManager.getInstance().getHardwareVersion())) {
            LogUtils.logInfo("MorningGreetingsModel",
                    "Function sendSearchCityDoraCommand：can not get deviceid");
            return;
        }
        // The keyword is checked after the service checks; an empty keyword sends nothing and
        // produces no callback.
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        Intent updateEvent = new Intent("AudioPlugin");
        updateEvent.putExtra("command", "queryCity");
        updateEvent.putExtra("args", keyWord);
        try {
            mDoraService.handleEvent(updateEvent, new ScenarioCallback() {
                @Override
                public void onResult(Intent resultIntent) {
                    LogUtils.logInfo("MorningGreetingsModel", "queryCity");
                    if (resultIntent == null) {
                        return;
                    }
                    boolean queryState = resultIntent.getBooleanExtra("result",
                            false);
                    // A failed search is not reported, so the view keeps its previous results.
                    if (queryState && doraDataCallBack != null) {
                        String scenarioContent = resultIntent
                                .getStringExtra("content");
                        doraDataCallBack.onDataReceived("queryCity",
                                scenarioContent);
                    }
                }
            });
        } catch (RemoteException | NullPointerException e) {
            LogUtils.logDebug("MorningGreetingsModel", "QUERY_CITY ERROR");

        }
    }

    /**
     * buildScenarioJson:当前配置属性转化为json
     *
     * @return String 返回构建的json数据
     */
    private String buildScenarioJson(VoiceSettings voiceSettings) {
        // Reads the current mDeviceId, mac, cityArray and musicArray fields, so the output follows
        // the latest setMorningGreetingsStates call.
        return DoraConfigUtils.buildMorningGreetJson(voiceSettings, mDeviceId, mac, cityArray, musicArray);
    }

    private String buildControlScenarioJson(boolean closeScenario) {
        return DoraConfigUtils
                .buildMorningGreetCloseJson(closeScenario, scenarioId, mDeviceId, mac);
    }

    /**
     * The command is one of the command strings above, and result is the raw string payload, often
     * JSON.
     */
    public interface MorningGreetingsCallback {
        void onDataReceived(String command, String result);
    }
}
