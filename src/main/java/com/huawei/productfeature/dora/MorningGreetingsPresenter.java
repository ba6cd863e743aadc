/*
 * Connects the morning-greetings activity to its model: user actions are passed to the model, and
 * as the model's listener the presenter turns string replies into view updates. Replies are routed
 * by command name. Channel info is parsed into DoraConfig, cached and shown, and city searches are
 * parsed into a string list. Any other reply is parsed as a MorningGreetConfig to rebuild
 * VoiceSettings. The fields audioValue, locations and helloString survive between replies, so a
 * later parse that lacks those items reuses the earlier values.
 */
package com.huawei.productfeature.dora;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.cache.CacheManager;
import com.huawei.productfeature.dora.model.DoraConfig;
import com.huawei.productfeature.dora.model.MorningGreetConfig;
import com.huawei.productfeature.dora.model.MusicItem;
import com.huawei.productfeature.dora.model.VoiceSettings;
import com.huawei.productfeature.dora.presenter.BasePresenter;

import java.util.List;

public class MorningGreetingsPresenter
        extends BasePresenter<MorningGreetingsActivity, MorningGreetingsModel>
        implements MorningGreetingsModel.MorningGreetingsCallback {

    /**
     * Last music selection found in a parsed scenario; it is passed with the channel list so the
     * view can mark it, and it is null until a scenario with music input has been parsed.
     */
    private MusicItem.AudioValue audioValue;

    /**
     * Weather locations from the last scenario whose weather action had input; they are not
     * cleared when a later scenario has none.
     */
    private List<MorningGreetConfig.ScenarioConfigItem.ScenarioAction.LocationInfo> locations;

    // 打招呼内容
    private String helloString;

    public MorningGreetingsPresenter(
            MorningGreetingsActivity view, MorningGreetingsModel model) {
        super(view, model);
    }

    /**
     * Registration happens after base initialisation, so model callbacks only reach a fully set-up
     * presenter.
     */
    @Override
    protected void init() {
        super.init();
        registerListener();
    }

    public void registerListener() {
        model.registerListener(this);
    }

    public void unRegisterListener() {
        model.unRegisterListener();
    }

    public void requestMorningGreetingsAudio() {
        model.getMorningGreetingsAudio();
    }

    public void requestWeatherCity(String keyWord) {
        model.getMorningGreetingsWeatherCity(keyWord);
    }

    public void updateGreetingStates(VoiceSettings voiceSettings, String[] musicArray,
                                     String[] cityArray) {
        model.setMorningGreetingsStates(voiceSettings, musicArray, cityArray);
    }

    public void controlTts(boolean booleanExtra) {
        model.controlMorningGreetingTts(booleanExtra);
    }

    public void unbindRemoteService() {
        model.unbindRemoteService();
    }

    @Override
    public void onDataReceived(String command, String result1) {
        // Empty payloads stop here; for example, a queryScenario reply with no content never
        // reaches parseScenario.
        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(result1)) {
            return;
        }
        LogUtils.logDebug("MorningGreetingsPresenter", "早问候接口回调==command" + command);
        if (command.equals("queryChannelInfo")) {
            parseChannelInfo(result1);
        } else if (command.equals("queryCity")) {
            parseCityList(result1);
        } else {
            // Both queryScenario and the updateScenario echo are parsed here; showMessage is true
            // only for queryScenario.
            parseScenario(command.equals("queryScenario"), result1);
        }

    }

    /**
     * parseChannelInfo 配置信息
     *
     * @param result result
     */
    private void parseChannelInfo(String result) {
        // The config is cached under "MusicDataListKey" and shown only when it carries data info;
        // otherwise the view is not updated.
        DoraConfig doraConfig = new Gson().fromJson(result, DoraConfig.class);
        if (doraConfig != null && doraConfig.getDataInfo() != null) {
            CacheManager.saveObject("MusicDataListKey", doraConfig,
                    DeviceInfoManager.getInstance().getContext());
            view.onMusicDataLoaded(doraConfig.getDataInfo(), audioValue);
        }
    }

    /**
     * parseScenario 情景配置
     *
     * @param result result
     */
    private void parseScenario(boolean showMessage, String result) {
        // 早问候情景配置实体
        MorningGreetConfig morningGreetConfig = new Gson()
                .fromJson(result, MorningGreetConfig.class);
        // A scenario with no config items leaves the view unchanged.
        if (morningGreetConfig == null || morningGreetConfig.getConfig() == null
                || morningGreetConfig.getConfig().size() <= 0) {
            return;
        }
        // 获取总开关
        boolean mSwitch = morningGreetConfig.isEnable();

        // Weather, calendar and music count as unchecked unless a matching item is enabled; record
        // and TTS also track whether their item exists.
        boolean isWeatherChecked = false;
        boolean isCalendarChecked = false;
        boolean isMusicChecked = false;
        boolean isRecordSwitch = false;
        boolean isHaveRecordItem = false;
        boolean isTtsSwitch = false;
        boolean isHaveTtsItem = false;
        // Items are read in order, so a later item of the same action type overrides an earlier
        // one.
        for (MorningGreetConfig.ScenarioConfigItem configItem : morningGreetConfig.getConfig()) {
            if (configItem != null && configItem.getActionType() != null) {
                switch (configItem.getActionType()) {
                    case "custom.action.speakWeather":
                        isWeatherChecked = configItem.isEnabled();
                        if (configItem.getActions() != null && configItem.getActions().size() > 0
                                && configItem.getActions().get(0).getInput() != null
                                && configItem.getActions().get(0).getInput().size() > 0) {
                            // Only the first action's input is used, and only when it is
                            // non-empty.
                            locations = configItem.getActions().get(0).getInput();
                        }
                        break;
                    case "custom.action.speakSchedule":
                        isCalendarChecked = configItem.isEnabled();
                        break;
                    case "actions.huawei.device.playMusicDeeplink":
                        isMusicChecked = configItem.isEnabled();
                        if (configItem.getInput() != null && configItem.getInput().size() > 0
                                && configItem.getInput().get(0).getCommandParams() != null) {
                            // Built from the command params of the first input, replacing any
                            // earlier selection.
                            audioValue = new MusicItem.AudioValue();
                            audioValue.setColumnType(configItem.getInput().get(0).
                                    getCommandParams().getColumnType());
                            audioValue.setName(configItem.getInput().get(0).
                                    getCommandParams().getName());
                            audioValue.setMusicType(configItem.getInput().get(0).
                                    getCommandParams().getMusicType());
                        }
                        break;
                    case "actions.huawei.device.playRecord":
                        isRecordSwitch = configItem.isEnabled();
                        isHaveRecordItem = true;
                        break;
                    case "actions.huawei.device.ttsSpeak":
                        isTtsSwitch = configItem.isEnabled();
                        if (configItem.getInput() != null && configItem.getInput().size() > 0
                                && configItem.getInput().get(0).getText() != null) {
                            helloString = configItem.getInput().get(0).getText();
                        }
                        isHaveTtsItem = true;
                        break;
                    default:
                        break;
                }
            }
        }
        VoiceSettings voiceSettings = new VoiceSettings(mSwitch, isWeatherChecked,
                isCalendarChecked, isMusicChecked, false, false);
        // The tone counts as selected unless a playRecord item exists and is disabled: no item
        // gives true, item on gives true, item off gives false.
        if (!isHaveRecordItem || isRecordSwitch) {
            voiceSettings.setToneSelected(true);
        } else {
            voiceSettings.setToneSelected(false);
        }
        // Same rule for the greeting text: it is deselected only when a ttsSpeak item exists and
        // is disabled.
        if (!isHaveTtsItem || isTtsSwitch) {
            voiceSettings.setHelloStringSelected(true);
        } else {
            voiceSettings.setHelloStringSelected(false);
        }
        // May be a value kept from an earlier parse, or null when no ttsSpeak text has been seen
        // yet.
        voiceSettings.setHelloString(helloString);
        view.onStateLoaded(showMessage, voiceSettings, audioValue, locations);
    }

    /**
     * parseCityList 城市列表
     *
     * @param result result
     */
    private void parseCityList(String result) {
        // The payload is expected to be a JSON array of city names and is passed to the view as
        // parsed.
        List<String> citys = new Gson().fromJson(result,
                new TypeToken<List<String>>() {
                }.getType());
        view.onSearchResults(citys);
    }

}
