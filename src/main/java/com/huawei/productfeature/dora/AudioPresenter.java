package com.huawei.productfeature.dora;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.cache.CacheManager;
import com.huawei.productfeature.dora.model.DoraConfig;
import com.huawei.productfeature.dora.model.MusicItem;
import com.huawei.productfeature.dora.model.ScenarioConfig;
import com.huawei.productfeature.dora.model.VoiceSettings;
import com.huawei.productfeature.dora.presenter.BasePresenter;
import com.huawei.productfeature.dora.scenario.DoraConfigUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes AudioModel results to ShortAudioActivity. A short audio setting goes to both places it
 * lives: the hold function of each earbud (15 = short audio) and the self-listen scenario.
 */
public class AudioPresenter extends BasePresenter<ShortAudioActivity, AudioModel>
        implements AudioModel.AudioCallback {
    private static final String TAG = "AudioPresenter";

    private static final int FUNCTION_DORA = 15;

    /**
     * What a hold that stops being short audio falls back to: noise control on/off.
     */
    private static final int FUNCTION_NOISE = 3;

    private final String mac;

    private MusicItem.AudioValue audioValue;

    private int leftFunction = -1;

    private int rightFunction = -1;

    private boolean scenarioLoaded = false;

    public AudioPresenter(ShortAudioActivity view, AudioModel model, String mac) {
        super(view, model);
        this.mac = mac;
    }

    @Override
    protected void init() {
        super.init();
        model.registerCallback(this);
    }

    /**
     * Re-reads the hold functions, which the touch settings may have changed meanwhile.
     */
    public void onResume() {
        model.queryHoldFunction(scenarioLoaded);
    }

    public void queryAudioConfig() {
        model.queryChannelInfo();
    }

    /**
     * Turns short audio on for the chosen sides (and the music on or off); a side no longer chosen
     * gets its hold back to noise control if it was short audio.
     */
    public void sendShortAudioSetting(boolean music, boolean left, boolean right, String[] musicArray) {
        int newLeft = left ? FUNCTION_DORA : (leftFunction == FUNCTION_DORA ? FUNCTION_NOISE : -1);
        int newRight = right ? FUNCTION_DORA : (rightFunction == FUNCTION_DORA ? FUNCTION_NOISE : -1);
        model.setHoldFunction(newLeft, newRight);
        updateScenario(music, left, right, musicArray);
    }

    /**
     * Applies the given hold functions; short audio is on for the sides set to 15.
     */
    public void sendFunctionSetting(boolean music, int left, int right, String[] musicArray) {
        model.setHoldFunction(left, right);
        updateScenario(music, left == FUNCTION_DORA, right == FUNCTION_DORA, musicArray);
    }

    /**
     * The view took over a stored scenario; the earbuds are checked against it.
     */
    public void syncShortAudioState(boolean music, boolean left, boolean right, String[] musicArray) {
        scenarioLoaded = true;
        model.queryHoldFunction(true);
    }

    public void unregisterCallback() {
        model.unregisterCallback();
    }

    public void release() {
        model.unbindRemoteService();
    }

    private void updateScenario(boolean music, boolean left, boolean right, String[] musicArray) {
        VoiceSettings settings = new VoiceSettings(left || right, false, false, music, left, right);
        String json = DoraConfigUtils.buildShortAudioJson(settings, model.getDeviceId(), mac, musicArray);
        model.updateScenario(json);
    }

    @Override
    public void onDataReceived(String command, String result) {
        LogUtils.logDebug(TAG, "short audio callback command=" + command);
        if ("queryChannelInfo".equals(command)) {
            parseChannelInfo(result);
        } else {
            parseScenario(result);
        }
    }

    @Override
    public void onHoldFunction(int left, int right, boolean updateUi) {
        leftFunction = left;
        rightFunction = right;
        view.onFunctionsChanged(left, right, updateUi);
    }

    private void parseChannelInfo(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        DoraConfig doraConfig = new Gson().fromJson(result, DoraConfig.class);
        if (doraConfig != null && doraConfig.getDataInfo() != null) {
            CacheManager.saveObject("MusicDataListKey", doraConfig, DeviceInfoManager.getInstance().getContext());
            view.showAudioDialog(doraConfig.getDataInfo(), audioValue);
        }
    }

    /**
     * An empty answer means no scenario is stored yet: short audio is off.
     */
    private void parseScenario(String result) {
        ScenarioConfig config = TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, ScenarioConfig.class);
        if (config == null || config.getConfig() == null || config.getConfig().isEmpty()) {
            view.sendMusicSwitchMessage(false);
            return;
        }
        List<String> sides = new ArrayList<>();
        boolean musicOn = false;
        for (ScenarioConfig.ScenarioConfigItem item : config.getConfig()) {
            if (item.getParams() != null && item.getParams().getEventList() != null
                    && item.getParams().getEventList().getDefaultValue() != null) {
                sides = item.getParams().getEventList().getDefaultValue();
            }
            if (TextUtils.equals(item.getActionType(), "actions.huawei.device.playMusicDeeplink")
                    && item.getInput() != null && !item.getInput().isEmpty()
                    && item.getInput().get(0).getCommandParams() != null) {
                musicOn = item.isEnabled();
                ScenarioConfig.CommandParams params = item.getInput().get(0).getCommandParams();
                audioValue = new MusicItem.AudioValue();
                audioValue.setColumnType(params.getColumnType());
                audioValue.setName(params.getName());
                audioValue.setMusicType(params.getMusicType());
            }
        }
        if (audioValue == null) {
            audioValue = new MusicItem.AudioValue();
        }
        view.sendMusicSwitchMessage(config.isEnable());
        if (config.isEnable()) {
            view.setDetailsVisible(true);
        } else {
            sides = new ArrayList<>();
            sides.add("");
        }
        view.handleSelection(musicOn, sides, audioValue);
    }
}
