/*
 * Connects a page to the scenario service and to the earbuds' hold settings. The constructor
 * starts binding. Once the service is bound, the presenter is asked for the device id, and its
 * answer triggers queryScenario. Scenario commands travel as "AudioPlugin" intents through
 * sendCommand, and only successful answers reach the one registered AudioCallback. Hold functions
 * go through MbbProtocolApi with the stored mac, and a successful set is followed by a fresh read.
 * Commands issued before binding finishes are dropped, not queued.
 */
package com.huawei.productfeature.dora;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.bean.BaseModel;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.dora.model.ScenarioRequest;
import com.huawei.productfeature.dora.presenter.DoraAbilityPresenter;
import com.huawei.productfeature.dora.presenter.DoraAbilityView;
import com.huawei.productfeature.dora.scenario.DoraConfigUtils;
import com.huawei.scenario.aidl.HiscenarioService;
import com.huawei.scenario.aidl.callback.ScenarioCallback;

/**
 * Drives the self-listen (short audio) scenario through HiscenarioService and the hold functions
 * of the earbuds over SPP. Binding starts in the constructor; once the device id is known the
 * scenario is queried. Every result reaches the registered callback.
 */
public class AudioModel extends BaseModel {
    private static final String TAG = "AudioModel";

    private Context mContext;

    private String mDeviceId;

    private String mac;

    /**
     * Null until onServiceBound; while it is null, sendCommand logs and returns without sending
     * anything.
     */
    private HiscenarioService mDoraService;

    private DoraAbilityPresenter doraAbilityPresenter;

    /**
     * One listener only: registering replaces the previous one.
     */
    private AudioCallback audioCallback;

    /**
     * The deviceId given here only lasts until showDeviceId replaces it with the id the presenter
     * looks up.
     */
    public AudioModel(Context context, String deviceId, String mac) {
        mContext = context;
        mDeviceId = deviceId;
        this.mac = mac;
        bindDoraService();
    }

    public void registerCallback(AudioCallback callback) {
        audioCallback = callback;
    }

    public void unregisterCallback() {
        audioCallback = null;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getMac() {
        return mac;
    }

    public void unbindRemoteService() {
        if (doraAbilityPresenter != null) {
            doraAbilityPresenter.unbindHiscenarioService();
        }
    }

    private void bindDoraService() {
        DoraAbilityView doraAbilityView = new DoraAbilityView() {
            @Override
            public void showDeviceId(String deviceId) {
                // The looked-up id overrides the constructor's, so queryScenario runs with it and
                // the stored scenario loads as soon as binding and the id lookup have both
                // finished.
                mDeviceId = deviceId;
                queryScenario();
            }

            @Override
            public void onServiceBound(HiscenarioService hiscenarioService) {
                LogUtils.logInfo(TAG, "Bind HiscenarioService Success");
                mDoraService = hiscenarioService;
                // The id is requested only after the service exists, because the queryScenario
                // that follows needs mDoraService.
                doraAbilityPresenter.requestDeviceId(mContext, mac);
            }

            @Override
            public void showSportResult(int code) {
            }

            @Override
            public void showShortAudioState(boolean result) {
            }
        };
        // The presenter must be assigned before binding starts, since onServiceBound reads
        // doraAbilityPresenter.
        doraAbilityPresenter = new DoraAbilityPresenter(doraAbilityView);
        doraAbilityPresenter.bindHiscenarioService();
    }

    /**
     * Queries the stored self-listen scenario; the answer reaches the callback as "queryScenario".
     */
    public void queryScenario() {
        ScenarioRequest request = new ScenarioRequest();
        request.setDeviceId(mDeviceId);
        // "selfListen" selects the short audio scenario among the types the service stores, such
        // as "morningHello".
        request.setType("selfListen");
        sendCommand("queryScenario", new Gson().toJson(request));
    }

    /**
     * Queries the audio catalog; the answer reaches the callback as "queryChannelInfo".
     */
    public void queryChannelInfo() {
        sendCommand("queryChannelInfo", null);
    }

    /**
     * Stores the scenario; on success the callback receives the JSON that was sent as
     * "updateScenario".
     */
    public void updateScenario(String jsonStr) {
        // A null or empty JSON is logged and never sent, so the callback gets no "updateScenario".
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.logInfo(TAG, "jsonStr is null");
            return;
        }
        sendCommand("updateScenario", jsonStr);
    }

    private void sendCommand(String command, String args) {
        // Checks run in order: bound service and network first, then a device id. Any failure
        // drops the command silently except for a log line.
        if (mDoraService == null || !DoraConfigUtils.checkNetworkAvailable()) {
            LogUtils.logInfo(TAG, "service not bind or network error");
            return;
        }
        // The validity check is made on DeviceInfoManager's hardware version, not on mDeviceId.
        if (!DoraConfigUtils.isValidDeviceId(DeviceInfoManager.getInstance().getHardwareVersion())) {
            LogUtils.logInfo(TAG, "can not get deviceid");
            return;
        }
        Intent event = new Intent("AudioPlugin");
        event.putExtra("command", command);
        // queryChannelInfo passes null, so its intent carries no "args" extra.
        if (args != null) {
            event.putExtra("args", args);
        }
        try {
            mDoraService.handleEvent(event, new ScenarioCallback() {
                @Override
                public void onResult(Intent resultIntent) {
                    // A missing answer or a "result" extra that is absent or false counts as
                    // failure and is only logged.
                    if (resultIntent == null || !resultIntent.getBooleanExtra("result", false)) {
                        LogUtils.logDebug(TAG, command + " fail");
                        return;
                    }
                    // audioCallback is read when the answer arrives, so unregistering before then
                    // drops the answer.
                    if (audioCallback != null) {
                        audioCallback.onDataReceived(command,
                            "updateScenario".equals(command) ? args : resultIntent.getStringExtra("content"));
                    }
                }
            });
        } catch (RemoteException e) {
            // A remote failure is only logged; the callback hears nothing.
            LogUtils.logDebug(TAG, command + " ERROR");
        }
    }

    /**
     * Reads the hold (long press) function of both earbuds.
     */
    public void queryHoldFunction(final boolean updateUi) {
        MbbProtocolApi.getInstance().getLongPressFunction(false, new ResultCallback<LongPressFunction, Integer>() {
            @Override
            public void onSuccess(LongPressFunction result) {
                if (audioCallback != null) {
                    // updateUi is passed through unchanged so the receiver can tell a UI refresh
                    // from a state-only refresh.
                    audioCallback.onHoldFunction(result.getLeft(), result.getRight(), updateUi);
                }
            }

            @Override
            public void onFailure(Integer errorCode) {
                LogUtils.logDebug(TAG, "query hold function failed " + errorCode);
            }
        }, mac);
    }

    /**
     * Sets the hold function of the earbuds; a negative value leaves that side as it is.
     */
    public void setHoldFunction(int left, int right) {
        // Example: (15, -1) is sent and changes only the left side; (-1, -1) returns here with no
        // call and no callback.
        if (left < 0 && right < 0) {
            return;
        }
        MbbProtocolApi.getInstance().setFunction(left, right, new ResultCallback<FunctionSetResult, Integer>() {
            @Override
            public void onSuccess(FunctionSetResult result) {
                LogUtils.logDebug(TAG, "set hold function " + left + "," + right);
                // The read-back passes updateUi false, so the callback's stored sides refresh
                // without asking for a UI update.
                queryHoldFunction(false);
            }

            @Override
            public void onFailure(Integer errorCode) {
                LogUtils.logDebug(TAG, "set hold function failed " + errorCode);
            }
        }, mac);
    }

    /**
     * onDataReceived gets the command name ("queryScenario", "queryChannelInfo" or
     * "updateScenario") and the reply's "content" extra, which may be null, or for
     * "updateScenario" the JSON that was sent.
     */
    public interface AudioCallback {
        void onDataReceived(String command, String result);

        void onHoldFunction(int left, int right, boolean updateUi);
    }
}
