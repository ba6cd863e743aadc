/*
 * Runs a firmware update of a connected accessory in stages: a check request, a parameter
 * negotiation, then serving the device's data requests range by range until it reports whether the
 * package is valid. startOta and startSilentUpdate send the check. continueOtaAfterDownload, or on
 * the silent path a device notification on service 9 command 10, starts startOtaSession, which
 * registers four notification listeners and negotiates otaParams. Data requests and progress
 * notifications are passed to an OtaHandler on its own thread, while TimeoutHandler on the main
 * looper runs the session and data-request timeouts and the restart progress. CommandState flags,
 * cleared by resetOtaStates, make each stage's callback act once, and every result leaves through
 * notifyResultInterface.
 */
package com.huawei.accessory.ota;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ErrorCodeModel;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTACheckResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTADeviceApplyData;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAFileSizeNotify;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAPackageValidityResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAParams;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.CacheManager;
import com.huawei.accessory.storage.DataStore;
import com.huawei.accessory.storage.model.AccessoryDeviceInfo;
import com.huawei.accessory.datatype.DeviceResult;
import com.huawei.accessory.datatype.NotifyResultInterface;
import com.huawei.accessory.ota.BaseOtaDevice;
import com.huawei.accessory.ota.path.FileUtils;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.RatioScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;

public class OtaUpdateDevice extends BaseOtaDevice {
    private final String tag = "CmSharkAudioDevice";
    /**
     * Static, so all instances share it: the valid package size from the latest successful
     * progress notification, used for the 90 percent check and copied into the restart progress
     * task.
     */
    private static volatile int totalSize;
    /**
     * Multiplier applied to received sizes in progress reports, parsed from the device's ratio
     * string and 100 when that string is not a number. After a valid package with a nonzero
     * restart time, a value below 100 starts the paced restart task, and 100 reports completion at
     * once.
     */
    private static volatile int otaRatio = 100;
    /**
     * Device restart time parsed from the validity result, 30 when the text is not a number; 0
     * makes completion be reported immediately.
     */
    private static volatile int restartTime;

    /**
     * Handler on a dedicated thread that slices and sends data and parses progress; null until a
     * session starts and again after it is quit.
     */
    private OtaHandler otaHandler;
    /**
     * Parameters from the negotiation; the unit size and offset flag drive packet splitting, and
     * the wait timeout arms the data request timer.
     */
    private OTAParams otaParams;

    /**
     * Whole firmware file read by loadFirmwareFile; each data request is served by copying a range
     * out of it.
     */
    private byte[] otaData;

    /**
     * Bound to the main looper, so both timeouts and the restart progress messages are handled on
     * the main thread.
     */
    public TimeoutHandler timeoutHandler = new TimeoutHandler(Looper.getMainLooper());

    /**
     * Set just before a check request is sent and cleared by its first success, so a late or
     * repeated success is ignored.
     */
    private boolean checkPending = false;
    /**
     * Static mode byte sent with the check request: 0 on the normal paths and the caller's mode on
     * the silent path. Value 2 enables silent-only handling, such as clearing the silent updating
     * flag and writing the update record.
     */
    private static int backOrNormalMode;
    /**
     * Static flag; 1 stops a silent update from starting, and it cancels a session in mode 2 at
     * its next data request or progress notification.
     */
    private static int silentMode;

    private String version = "";
    private String deviceModel = "004O";
    /**
     * Address saved by the silent path; used to clear the silent updating flag and to look up the
     * cached key in sendUpdateRecord.
     */
    private String mac;


    public OtaUpdateDevice(NotifyResultInterface resultInterface) {
        super(resultInterface);
    }

    /**
     * Clears the once-only flags of each stage, so the first callbacks of a new session act again,
     * and drops any pending session timeout. COMMAND_STATE_CANCEL is not cleared here; the start
     * paths clear it themselves.
     */
    @Override
    public void resetOtaStates() {
        CommandState.COMMAND_STATE_NEGOTIATE.setState(0);
        CommandState.COMMAND_STATE_CHECK.setState(0);
        CommandState.COMMAND_STATE_UPDATE_SUCCESS.setState(0);
        CommandState.COMMAND_STATE_CANCEL_PRE.setState(0);
        CommandState.COMMAND_STATE_OTA_ERROR.setState(0);
        cancelDelayedMessage(1006);
    }

    @Override
    public int getSilentMode() {
        return silentMode;
    }

    @Override
    public void setSilentMode(int silentMode) {
        OtaUpdateDevice.silentMode = silentMode;
    }

    @Override
    protected void startSilentUpdate(final String firmwarePath, String version, String model, int mode, final String mac) {
        // The base class records the request before silent mode can block it.
        super.initSilentUpdate(firmwarePath, version, mode, mac);
        // Silent mode 1 returns here, before the mode, version or address are stored or any
        // request is sent.
        if (silentMode == 1) {
            LogUtils.logInfo(tag, " --- silent update is prohibited to send 0901  ---");
            return;
        }
        backOrNormalMode = mode;
        this.version = version;
        deviceModel = model;
        this.mac = mac;
        // With an empty path nothing is reset or sent, though the mode, version, model and address
        // are already stored.
        if (TextUtils.isEmpty(firmwarePath)) {
            return;
        }
        resetOtaStates();
        RatioScheduler.getInstance().cancelTask();
        CommandState.COMMAND_STATE_CANCEL.setState(0);
        // Only paths containing .bin or .dfu are loaded; any other path leaves otaData as it was,
        // and the check is still sent.
        if (firmwarePath.contains(".bin") || firmwarePath.contains(".dfu")) {
            loadFirmwareFile(firmwarePath);
        }

        // The guard is armed before the request, so the reply's success is acted on once.
        checkPending = true;
        LogUtils.logError(tag, "------------------send 0901  mac =" + CommonUtils.convertMac(mac));

        // On this path the session starts only when the device sends service 9 command 10. The
        // listener unregisters itself before starting, so a repeated notification does not open a
        // second session.
        MbbProtocolApi.getInstance().registerNotifyListener(mac, "ota_silent_start", new MessageListener() {
            @Override
            public void onNotify(ProtocolMessage result) {
                LogUtils.logDebug(tag, " ------ onNotify  :  result.getServiceID()=" + result.getServiceID() +
                        "  ; result.getCommandID()= " + result.getCommandID());
                if (result.getServiceID() == 9
                        && result.getCommandID() == 10) {
                    LogUtils.logDebug(tag, " ------ onNotify receive  090a ------");
                    // Returning before the unregister keeps the listener in place, so a later
                    // notification can still start the session once silent mode is cleared.
                    if (silentMode == 1) {
                        LogUtils.logInfo(tag, " --- silent update prohibited to handle 090a  ---  ; backOrNormalModel="
                                + backOrNormalMode);
                        return;
                    }
                    MbbProtocolApi.getInstance().unregisterNotifyListener(mac,
                            "ota_silent_start");
                    // The silent updating flag is set before the session starts; the negotiation
                    // failure handler, the error handler and the finish handler clear it again in
                    // mode 2.
                    BluetoothDeviceManager.getInstance().setSilentUpdating(true, mac);
                    startOtaSession(mac);
                } else {
                    return;
                }
            }
        });
        // Check request with component size 256 and the caller's mode. On this path a success only
        // advances the check state and the caller gets no report; failures and errors are only
        // logged.
        MbbProtocolApi.getInstance().checkDeviceOtaState(version, 256, (byte) mode, new ResultCallback<OTACheckResult, Object>() {
            @Override
            public void onSuccess(OTACheckResult checkResult) {
                if (!checkPending) {
                    return;
                }
                if (CommandState.COMMAND_STATE_CHECK.getState() != 0) {
                    return;
                }
                LogUtils.logDebug(tag, "silent 0901 success" + " --> 固件下载成功，开始等待090a");
                checkPending = false;
                RatioScheduler.getInstance().cancelTask();
                CommandState.COMMAND_STATE_CHECK.setState(1);
            }

            @Override
            public void onFailure(Object errorCode) {
                LogUtils.logError(tag, " silent ota  0901  error -->" + "errorCode = " + errorCode);
            }

            @Override
            public void onError(Object checkResult) {
                LogUtils.logDebug(tag, "silent 0901 failed 1" + " --> errorcode = " + checkResult);
            }
        }, mac);
    }

    /**
     * Sends the check request for the normal path with mode 0 and reports the outcome; this method
     * does not start the data session. The argument is sent as the version, and the request is
     * addressed to the DeviceInfoManager serial.
     */
    @Override
    public void startOta(String deviceSn) {
        LogUtils.logDebug(tag, " ------ start to send 0901 ------");
        RatioScheduler.getInstance().cancelTask();
        Bundle bundle = new Bundle();
        bundle.putString("version", deviceSn);
        int componentSize = 256;
        bundle.putInt("componentSize", componentSize);
        checkPending = true;
        backOrNormalMode = 0;
        // Clearing the check flag lets this request's first success or error act even if an
        // earlier session left the flag set.
        CommandState.COMMAND_STATE_CHECK.setState(0);
        CommandState.COMMAND_STATE_CANCEL.setState(0);
        MbbProtocolApi.getInstance().checkDeviceOtaState(deviceSn, componentSize, (byte) backOrNormalMode, new ResultCallback<OTACheckResult, Object>() {
            @Override
            public void onSuccess(OTACheckResult checkResult) {
                if (!checkPending) {
                    return;
                }
                if (CommandState.COMMAND_STATE_CHECK.getState() != 0) {
                    return;
                }
                CommandState.COMMAND_STATE_CHECK.setState(1);
                LogUtils.logDebug(tag, " ------ ota  0901  receive success------");
                checkPending = false;
                RatioScheduler.getInstance().cancelTask();
                // A success reports 192 with the parsed check result.
                notifyResultObject(192, "", checkResult);
            }

            @Override
            public void onFailure(Object errorCode) {
                LogUtils.logError(tag, " ------ ota  0901  error------" + ",errorCode = " + errorCode);
                // A failure builds its own check result with battery threshold 20 and the error
                // code, so errorCode has to be an Integer for the cast.
                OTACheckResult checkResult = new OTACheckResult();
                checkResult.setBatteryThreshold(20);
                checkResult.setErrorCode((Integer) errorCode);
                notifyResultWithData(191," checkIsUpdateOTAResult fail  ", checkResult);
            }

            @Override
            public void onError(Object checkResult) {
                // onError shares the success guard, so only the first of success or error is acted
                // on, but unlike success it leaves checkPending set.
                if (!checkPending) {
                    return;
                }
                if (CommandState.COMMAND_STATE_CHECK.getState() != 0) {
                    return;
                }
                CommandState.COMMAND_STATE_CHECK.setState(1);
                LogUtils.logDebug(tag, " ------ ota  0901  receive failed------");
                notifyResultWithData(191," checkIsUpdateOTAResult fail  ", checkResult);
            }
        },DeviceInfoManager.getInstance().getDeviceSn());
    }

    @Override
    public void continueOtaAfterDownload() {
        // Builds the firmware path as the download directory for the stored version id, a slash,
        // then the stored file name. If that file exists and its path contains .bin or .dfu, it is
        // loaded and a mode 0 session starts for the stored device serial; otherwise only a log
        // line is written.
        String otaVersion = DeviceInfoManager.getInstance().getOtaInfo().getVersion();
        String versionId = DeviceInfoManager.getInstance().getOtaInfo().getVersionId();
        String firmwarePath =
                FileUtils.getDownloadDir(versionId) + "/"
                        + DeviceInfoManager.getInstance().getOtaInfo().getFileName();
        LogUtils.logDebug(tag, "newOtaVersion = " + otaVersion
                + "  newVersionId = " + versionId + "  firmwarePath = " + firmwarePath);
        if (CommonUtils.isCachedFileExists(firmwarePath) && (firmwarePath.contains(".bin") || firmwarePath.contains(".dfu"))) {
            // The file load, flag reset, ratio task stop and cancel-flag clear all come before
            // startOtaSession, so the new session's callbacks pass their guards and otaData is
            // filled.
            loadFirmwareFile(firmwarePath);
            resetOtaStates();
            RatioScheduler.getInstance().cancelTask();
            CommandState.COMMAND_STATE_CANCEL.setState(0);
            backOrNormalMode = 0;
            startOtaSession(DeviceInfoManager.getInstance().getDeviceSn());
        } else {
            LogUtils.logDebug(tag, " onUpdateOTAAfterDownload  firmware file not exist! ");
        }
    }


    /**
     * The handler thread is created lazily and reused until cancelUpdate, a failed 0902 or a 0906
     * quits it.
     */
    private void startOtaSession(final String deviceSn) {
        if (otaHandler == null) {
            otaHandler = createOtaHandler(deviceSn);
        }

        // createOtaHandler returns null when the thread's looper is unavailable; the session then
        // reports 998 with 100009, and no listener or timer is set up.
        if (otaHandler == null) {
            LogUtils.logError(tag, " ota inner handler create failed");
            notifyResultWithData(998,"COMMOND_PARAMETER_UPDATE FIAL",Integer.valueOf(100009));
            return;
        }

        // Restarts the session timeout at 600000 ms, ten minutes; when it fires, TimeoutHandler
        // cancels the update.
        cancelDelayedMessage(1006);
        timeoutHandler.sendEmptyMessageDelayed(1006, 600000);
        LogUtils.logDebug(tag, " ------ start to send 0902 ------");

        // The four listeners must be in place before notifyAppUpgradeStatus tells the device to go
        // ahead. Each one filters on service 9 and its own command id.
        MbbProtocolApi.getInstance().registerNotifyListener(deviceSn, "ota_data_apply", applyListener);
        MbbProtocolApi.getInstance().registerNotifyListener(deviceSn, "ota_data_sent_size", sentSizeListener);
        MbbProtocolApi.getInstance().registerNotifyListener(deviceSn, "ota_data_sent_finish", sentFinishListener);
        MbbProtocolApi.getInstance().registerNotifyListener(deviceSn, "ota_error", errorListener);
        MbbProtocolApi.getInstance().getUpgradeParams(new ResultCallback<OTAParams, Integer>() {
            @Override
            public void onSuccess(OTAParams otaParams) {
                // The negotiate flag makes only the first success or error act.
                if (CommandState.COMMAND_STATE_NEGOTIATE.getState() != 0) {
                    return;
                }
                CommandState.COMMAND_STATE_NEGOTIATE.setState(1);
                LogUtils.logDebug(tag, " ------ ota  0902  receive success------");
                OtaUpdateDevice.this.otaParams = otaParams;
                LogUtils.logError(tag, " WaitTimeout= " + OtaUpdateDevice.this.otaParams.getAppWaitTimeout());
                // Arms the data request timeout with the device's wait time in milliseconds; the
                // first data request cancels it, and if none arrives the update is cancelled.
                timeoutHandler.sendEmptyMessageDelayed(1004, OtaUpdateDevice.this.otaParams.getAppWaitTimeout());
                // Status 1 tells the device the app is ready; data requests follow as
                // notifications.
                MbbProtocolApi.getInstance().notifyAppUpgradeStatus((byte) 1, deviceSn);
            }

            @Override
            public void onError(Integer errorCode) {
                if (CommandState.COMMAND_STATE_NEGOTIATE.getState() != 0) {
                    return;
                }
                CommandState.COMMAND_STATE_NEGOTIATE.setState(1);
                LogUtils.logDebug(tag, " ------ ota  0902  receive failed------");
                // On failure the silent flag is cleared in mode 2, 998 is reported, the listeners
                // are removed, the session timeout stops and the handler thread is quit, so the
                // next session builds a fresh one.
                if (backOrNormalMode == 2) {
                    BluetoothDeviceManager.getInstance().setSilentUpdating(false, deviceSn);
                }
                notifyResultWithData(998,"COMMOND_PARAMETER_UPDATE FIAL",Integer.valueOf(100009));
                unregisterOtaListeners(deviceSn);
                cancelDelayedMessage(1006);
                if (otaHandler != null) {
                    otaHandler.getLooper().quitSafely();
                    otaHandler = null;
                }
            }
        }, deviceSn);
    }

    /**
     * Tears down locally first: both timers, the listeners under the stored device serial, and the
     * handler thread. Only then does it ask the device to cancel, so the local teardown happens
     * even if the device reports failure.
     */
    @Override
    public void cancelUpdate() {
        LogUtils.logVerbose(tag, "------ go to " + "cancel" + " update  ------");
        cancelDelayedMessage(1006);
        cancelDelayedMessage(1004);
        unregisterOtaListeners(DeviceInfoManager.getInstance().getDeviceSn());
        if (otaHandler != null) {
            otaHandler.getLooper().quitSafely();
            otaHandler = null;
        }
        MbbProtocolApi.getInstance().cancelOtaUpgrade(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onCancelSuccess((Integer)result);
            }

            // Called from onSuccess, so the result must be an Integer. The cancel flag makes it
            // act once, and resetOtaStates clears the other stages before event 900 carries the
            // state value.
            public void onCancelSuccess(Integer notifyStateOTA) {
                if (CommandState.COMMAND_STATE_CANCEL.getState() != 0) {
                    return;
                }
                LogUtils.logVerbose(tag, "------ receive ota "
                        + " cancel success " + " ------");
                resetOtaStates();
                CommandState.COMMAND_STATE_CANCEL.setState(1);
                CommandState.COMMAND_STATE_CANCEL_OTA.setState(0);
                cancelDelayedMessage(1006);
                LogUtils.logVerbose("stateNotifyOTA onCancelUpdate", new Gson().toJson(notifyStateOTA));
                EventBus.getInstance().post(new EventMessage(900, new DeviceResult(900, "ota state", "" + notifyStateOTA)));
            }

            @Override
            public void onFailure(Object result) {
                LogUtils.logVerbose(tag, "------ receive ota "
                        + " cancel failed " + " ------");
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * Removes the four listeners startOtaSession registers, keyed by the same address; called on
     * negotiation failure, on cancel and after completion.
     */
    private void unregisterOtaListeners(String mac) {
        MbbProtocolApi.getInstance().unregisterNotifyListener(
                mac, "ota_data_apply");
        MbbProtocolApi.getInstance().unregisterNotifyListener(
                mac, "ota_data_sent_size");
        MbbProtocolApi.getInstance().unregisterNotifyListener(
                mac, "ota_data_sent_finish");
        MbbProtocolApi.getInstance().unregisterNotifyListener(
                mac, "ota_error");
    }

    /**
     * Runs on the session's HandlerThread, so slicing, sending and progress parsing stay off the
     * thread that delivers notifications. what 1 is a data request and what 2 a progress
     * notification; both carry the original ProtocolMessage in the message bundle.
     */
    private final class OtaHandler extends Handler {
        OtaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    Serializable result = msg.getData().getSerializable("requestDataResult");
                    if (result instanceof ProtocolMessage) {
                        ProtocolMessage otaBuffer = (ProtocolMessage) result;
                        OTADeviceApplyData data = MbbProtocolCodec.parseOtaDeviceApplyData(otaBuffer.getAppData());
                        // A request without a bitmap gets every packet of the range; with a
                        // bitmap, packets marked 1 are skipped.
                        if (data.getFileApplyBitmap() == null) {
                            sendOtaDataChunk(data.getFileOffset(), data.getFileLength(), otaBuffer.getMac());
                        } else {
                            sendOtaDataChunkWithBitmap(data.getFileOffset(), data.getFileLength(), data.getFileApplyBitmap(), otaBuffer.getMac());
                        }
                    }
                    break;
                }
                case 2: {
                    Serializable result = msg.getData().getSerializable("updateStateResult");
                    if (result instanceof ProtocolMessage) {
                        ProtocolMessage otaBuffer = (ProtocolMessage) result;
                        OTAFileSizeNotify stateNotifyOTA = MbbProtocolCodec.parseOtaFileSizeNotify(otaBuffer.getAppData());
                        // A notification that cannot be parsed reports 701 and ends handling of
                        // this message.
                        if (stateNotifyOTA == null) {
                            notifyResult(701, "package file size can not get");
                            return;
                        }
                        if (otaBuffer.isSuccess()) {
                            // totalSize is refreshed on each successful notification, so the
                            // restart task later uses the latest size.
                            totalSize = stateNotifyOTA.getPackageValidSize();
                            String ratio = stateNotifyOTA.getProgressRatio();
                            // Without a ratio the received size is scaled by 100; for example 45
                            // received is reported as 4500 in the JSON sent with 700.
                            if (TextUtils.isEmpty(ratio)) {
                                stateNotifyOTA.setReceivedFileSize(stateNotifyOTA.getReceivedFileSize() * 100);
                                String result2 = new Gson().toJson(stateNotifyOTA);
                                notifyResultString(700, "", result2);
                            } else {
                                try {
                                    otaRatio = Integer.parseInt(ratio);
                                } catch (NumberFormatException e) {
                                    otaRatio = 100;
                                }
                                // Once received reaches 90 percent of the valid size, for example
                                // 900 of 1000 giving 900*100/1000 = 90, the pre-cancel flag is set
                                // and 203 is reported again on every later notification. The
                                // totalSize test keeps the division away from zero.
                                if (totalSize > 0 && (stateNotifyOTA.getReceivedFileSize() * 100 / totalSize >= 90)) {
                                    if (CommandState.COMMAND_STATE_CANCEL_PRE.getState() == 0) {
                                        CommandState.COMMAND_STATE_CANCEL_PRE.setState(1);
                                    }
                                    notifyResultString(203,"","");
                                }
                                // With a ratio, the received size is multiplied by it instead;
                                // ratio 2 with 450 received reports 900.
                                stateNotifyOTA.setReceivedFileSize(stateNotifyOTA.getReceivedFileSize() * otaRatio);
                                String result2 = new Gson().toJson(stateNotifyOTA);
                                notifyResultString(700,"",result2);
                            }
                        } else {
                            notifyResult(701,"package file size get failed");
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handles data requests, service 9 command 3. Each one cancels the data request timer, so that
     * timer only covers the wait for the first request after negotiation.
     */
    private MessageListener applyListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage result) {
            if (result.getServiceID() == 9
                    && result.getCommandID() == 3) {
                cancelDelayedMessage(1004);
                LogUtils.logDebug(tag, " ------ receive  0903 ------");
                // No data is sent when no file is loaded, no parameters were negotiated, or the
                // sender address is empty or not colon separated; the silent flag for the stored
                // address is cleared instead.
                if (otaData == null || otaParams == null
                        || TextUtils.isEmpty(result.getMac())
                        || !CommonUtils.isColonSeparatedMac(result.getMac())) {
                    LogUtils.logDebug(tag, " ------ 升级包数据异常 ------");
                    BluetoothDeviceManager.getInstance().setSilentUpdating(false, mac);
                    return;
                }
                // A silent session in mode 2 is cancelled here if silent mode was switched on
                // after it started.
                if (backOrNormalMode == 2 && silentMode == 1) {
                    LogUtils.logInfo(tag, " --- silent update need to cancel 0903 apply  ---");
                    cancelUpdate();
                    BluetoothDeviceManager.getInstance().setSilentUpdating(false, mac);
                    return;
                }
                // The request is queued to the handler thread; if that handler has already been
                // quit, the request is only logged.
                if (otaHandler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle data = new Bundle();
                    data.putSerializable("requestDataResult", result);
                    msg.setData(data);
                    otaHandler.sendMessage(msg);
                } else {
                    LogUtils.logError(tag, "0903 error, innerHandler is null ");
                }
            } else {
                return;
            }
        }
    };
    /**
     * Handles progress notifications, service 9 command 5. A silent session is cancelled first as
     * for data requests, and a set OTA error flag cancels the update instead of forwarding
     * progress.
     */
    private MessageListener sentSizeListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage result) {
            if (result.getServiceID() == 9
                    && result.getCommandID() == 5) {
                if (backOrNormalMode == 2 && silentMode == 1) {
                    LogUtils.logInfo(tag, " --- silent update need to cancel 0905 " + " ---");
                    cancelUpdate();
                    BluetoothDeviceManager.getInstance().setSilentUpdating(false, mac);
                    return;
                }
                LogUtils.logDebug(tag, " ------ receive  0905 ------");
                if (CommandState.COMMAND_STATE_OTA_ERROR.getState() == 1) {
                    cancelUpdate();
                    return;
                }
                if (otaHandler != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle data = new Bundle();
                    data.putSerializable("updateStateResult", result);
                    msg.setData(data);
                    otaHandler.sendMessage(msg);
                } else {
                    LogUtils.logError(tag, "0905 error, innerHandler is null ");
                }
            } else {
                return;
            }
        }
    };
    /**
     * Handles the validity result, service 9 command 6. The update success flag is set before any
     * check, so even a failed or badly addressed result is handled once and later ones are ignored
     * until resetOtaStates.
     */
    private MessageListener sentFinishListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage result) {
            if (result.getServiceID() == 9
                    && result.getCommandID() == 6) {
                if (CommandState.COMMAND_STATE_UPDATE_SUCCESS.getState() != 0) {
                    return;
                }
                CommandState.COMMAND_STATE_UPDATE_SUCCESS.setState(1);
                LogUtils.logDebug(tag, " ------ " + "otaSentFinishListener" + "   receive "
                        + " 0906 " + "------ ");
                OTAPackageValidityResult validityResult =
                        MbbProtocolCodec.parseOtaPackageValidity(result.getAppData());
                LogUtils.logVerbose("OTAPackageValidityResult", new Gson().toJson(validityResult));
                if (!result.isSuccess() ||
                        TextUtils.isEmpty(result.getMac()) ||
                        !BluetoothAdapter.checkBluetoothAddress(result.getMac())) {
                    notifyResult(201, "package validity failed");
                    return;
                }
                if (backOrNormalMode == 2) {
                    BluetoothDeviceManager.getInstance().setSilentUpdating(false, mac);
                }
                // The check is acknowledged, 202 carries the restart time before the outcome is
                // known, and the handler thread is quit because no more data will be requested.
                MbbProtocolApi.getInstance().responseOtaFileCheck(result.getMac());
                notifyResultString(202, "CMD_PACKAGE_UPDATE_FINISH", "" + validityResult.getDeviceRestartTime());
                if (otaHandler != null) {
                    otaHandler.getLooper().quitSafely();
                    otaHandler = null;
                }
                // Validity 1 is the success case: the session timeout stops and updateHotaVersion
                // is called for the sender's address.
                if (validityResult.getPackageValidity() == 1) {
                    cancelDelayedMessage(1006);
                    DeviceInfoManager.getInstance().updateHotaVersion("", result.getMac());
                    // A silent session writes the update record instead of reporting 200.
                    if (backOrNormalMode == 2) {
                        sendUpdateRecord();
                    } else {
                        String times = validityResult.getDeviceRestartTime();
                        // Without a restart time, success is reported at once and the listeners
                        // are removed.
                        if (TextUtils.isEmpty(times)) {
                            notifyResultString(200, "package validity success", new Gson().toJson(validityResult));
                            unregisterOtaListeners(result.getMac());
                        } else {
                            try {
                                restartTime = Integer.parseInt(times);
                            } catch (NumberFormatException e) {
                                restartTime = 30;
                            }
                            LogUtils.logVerbose(tag, "" + restartTime);
                            // For example, restart time 30 with ratio 50 starts a RatioScheduler
                            // task aimed at TimeoutHandler with what 1002, while ratio 100 or
                            // restart time 0 reports 200 at once. A ratio above 100 with a nonzero
                            // restart time reports nothing here.
                            if (restartTime != 0 && otaRatio != 100) {
                                if (otaRatio < 100) {
                                    Bundle data = new Bundle();
                                    data.putInt("ratio", otaRatio);
                                    data.putString("mac", result.getMac());
                                    data.putInt("restartTime", restartTime);
                                    data.putInt("totalSize", totalSize);
                                    RatioScheduler.getInstance().startRatioTask(1002,data,2, timeoutHandler);
                                }
                            } else {
                                notifyResultString(200, "package validity success", new Gson().toJson(validityResult));
                                unregisterOtaListeners(result.getMac());
                            }
                        }
                    }
                } else {
                    // Any other validity value reports 201; the listeners stay registered and the
                    // session timeout keeps running.
                    notifyResult(201, "package validity failed");
                }
            } else {
                return;
            }
        }
    };
    /**
     * Handles device error reports, service 9 command 7: the silent flag is cleared in mode 2 and
     * the parsed error code is forwarded with 1111. The session is not torn down, so its timers
     * still run.
     */
    private MessageListener errorListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage result) {
            if (result.getServiceID() == 9 && result.getCommandID() == 7) {
                LogUtils.logDebug(tag, " ------ receive  0907 ------");
                if (backOrNormalMode == 2) {
                    BluetoothDeviceManager.getInstance().setSilentUpdating(false, mac);
                }
                ErrorCodeModel stateNotifyOTA = MbbProtocolCodec.parseErrorCode(result.getAppData());
                LogUtils.logVerbose("updateStateNotifyOTA", new Gson().toJson(stateNotifyOTA));
                // A payload that cannot be parsed is logged and dropped.
                if (stateNotifyOTA == null) {
                    return;
                }
                notifyResultString(1111, "0907 ota state", stateNotifyOTA.getErrorCode() + "");
            } else {
                return;
            }
        }
    };

    /**
     * Main-looper handler for three message kinds: 1006 for the session timeout, 1004 for the data
     * request timeout, and 1002 for restart progress from the ratio task.
     */
    class TimeoutHandler extends Handler {
        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Both timeouts report 1111 with 100009 and cancel the update; the session timeout
            // also stops any ratio task first.
            if (msg.what == 1006) {
                RatioScheduler.getInstance().cancelTask();
                notifyResultString(1111, "ota timeout", "100009");
                cancelUpdate();
            }
            if (msg.what == 1004) {
                LogUtils.logVerbose(tag, "  waite 0903 timeout  ");
                notifyResultString(1111, "ota data request timeout", "100009");
                cancelUpdate();
            }
            if (msg.what == 1002) {
                Bundle data = msg.getData();
                if (data != null) {
                    // Progress is rebuilt from the message bundle: received size is ratio times
                    // total size, so ratio 40 and total 1000 report 40000 received of 1000.
                    int ratioT = data.getInt("ratioT");
                    int totalSizeT = data.getInt("totalSize");
                    String macT = data.getString("mac");
                    LogUtils.logError(tag, "----------CODE_UPDATE_OTA_TIMES    mac= " + CommonUtils.convertMac(macT));
                    LogUtils.logError(tag, "----------CODE_UPDATE_OTA_TIMES    ratio= " + ratioT);
                    // At a ratio of 100 or more the task stops, 200 is reported and the listeners
                    // are removed, and the ratio is clamped so the final report shows 100 times
                    // the total.
                    if (ratioT >= 100) {
                        RatioScheduler.getInstance().cancelTask();
                        notifyResultString(200, "cmd_package_validity_success", "");
                        unregisterOtaListeners(macT);
                        ratioT = 100;
                    }
                    OTAFileSizeNotify notify = new OTAFileSizeNotify();
                    notify.setReceivedFileSize(ratioT * totalSizeT);
                    notify.setPackageValidSize(totalSizeT);
                    notifyResultString(700, "", "" + new Gson().toJson(notify));
                }
            }
        }
    }


    /**
     * Marks the device's row in the audio table as updated. It looks up the cached AES key for the
     * stored address and sets the update flag and update time where the key column matches.
     * Nothing is written when the address is empty, the mode is 0, the key is missing or no app
     * context is available.
     */
    private void sendUpdateRecord() {
        LogUtils.logVerbose(tag, "mac:" + CommonUtils.convertMac(mac) + "backOrNormalModel" + backOrNormalMode);
        if (TextUtils.isEmpty(mac) || backOrNormalMode == 0) {
            return;
        }
        String key = CacheManager.getInstance().getAesKey(mac);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Context context = DeviceInfoManager.getInstance().getAppContext();
        if (context != null) {
            DataStore dataStore = new DataStore<>(context);
            // The column and value arrays pair up by position: the flag gets 1 and the time gets
            // the current milliseconds.
            String[] whereEqualArgs = {AccessoryDeviceInfo.COLUMN_UPDATE_FLAG, AccessoryDeviceInfo.COLUMN_UPDATE_TIME};
            String[] whereIsValues = {"1", System.currentTimeMillis() + ""};
            dataStore.update(AccessoryDbHelper.audioTableName, AccessoryDeviceInfo.COLUMN_KEY, key, whereEqualArgs, whereIsValues);
        }
    }

    /**
     * Checks that the range from offset of length len lies inside otaData without computing offset
     * + len, which could overflow. For a length of 1000 it accepts offset 900 with len 100 and
     * rejects offset 901 with len 100.
     */
    private boolean isChunkInRange(int offset, int len) {
        return otaData != null && offset >= 0 && len >= 0 && offset <= otaData.length - len;
    }

    /**
     * Copies the requested range out of otaData and hands it to splitAndSendData. A range that
     * fails the check is logged and nothing is sent for that request. Returns whether the range
     * was accepted.
     */
    private boolean sendOtaDataChunk(int offset, int len, final String mac) {
        LogUtils.logDebug(tag, "  sendOTADataToDevice   offset = " + offset + "  len = " + len);
        if (!isChunkInRange(offset, len)) {
            LogUtils.logError(tag, "0903 request out of range, offset = " + offset + "  len = " + len);
            return false;
        }
        byte[] buf = new byte[len];
        System.arraycopy(otaData, offset, buf, 0, len);
        splitAndSendData(buf, len, offset, mac);
        return true;
    }

    /**
     * Same as sendOtaDataChunk, but passes the device's bitmap on so flagged packets are skipped.
     */
    private boolean sendOtaDataChunkWithBitmap(int offset, int len, byte[] bitmap, final String mac) {
        LogUtils.logDebug(tag, "  sendOTADataToDevice   offset = " + offset + "  len = " + len + " bitmap = " + ByteUtils.bytesToString(bitmap));
        if (!isChunkInRange(offset, len)) {
            LogUtils.logError(tag, "0903 request out of range, offset = " + offset + "  len = " + len);
            return false;
        }
        byte[] buf = new byte[len];
        System.arraycopy(otaData, offset, buf, 0, len);
        splitAndSendDataSkipping(buf, len, offset, mac, bitmap);
        return true;
    }

    /**
     * Splits the range into packets of the unit size minus 9 bytes, with any remainder as one
     * shorter final packet. Packet i starts at offset + i*maxLen and is sent with i cast to a byte
     * as its index. Unit size 109 with 250 bytes gives maxLen 100, count 3 and left 50, so packets
     * of 100, 100 and 50 bytes go at offset, offset+100 and offset+200.
     */
    private boolean splitAndSendData(byte[] buffer, int bufferLen, int offset, final String mac) {
        int maxLen = otaParams.getOtaUnitSize();
        maxLen = otaParams.getOtaUnitSize();
        maxLen = maxLen - 9;
        int count = bufferLen / maxLen;
        int left = bufferLen % maxLen;
        if (left != 0) {
            count++;
        }
        // One array is refilled for every full packet, so sendFirmwareData is handed the same
        // array on each of those iterations.
        byte[] tempData = new byte[maxLen];
        byte[] tempData1 = new byte[left];
        for (int i = 0; i < count; i++) {
            if (i == count - 1 && left != 0) {
                System.arraycopy(buffer, i * maxLen, tempData1, 0, left);
                LogUtils.logDebug(tag, " SS: tempData1.length " + tempData1.length);
                MbbProtocolApi.getInstance().sendFirmwareData(tempData1,
                        (byte) i, offset + (i * maxLen),
                        otaParams.isOffsetEnable(), mac);
            } else {
                System.arraycopy(buffer, i * maxLen, tempData, 0, maxLen);
                MbbProtocolApi.getInstance().sendFirmwareData(tempData,
                        (byte) i, offset + (i * maxLen),
                        otaParams.isOffsetEnable(), mac);
            }
        }
        return false;
    }

    /**
     * Same split as splitAndSendData. For example, bitmap {1,0,1} over four packets sends only
     * packets 1 and 3, because indexes past the bitmap's end are always sent.
     */
    private void splitAndSendDataSkipping(byte[] buffer, int bufferLen, int offset, final String mac, byte[] bitMap) {
        int maxLen = otaParams.getOtaUnitSize();
        maxLen = otaParams.getOtaUnitSize();
        maxLen = maxLen - 9;
        int count = bufferLen / maxLen;
        int left = bufferLen % maxLen;
        if (left != 0) {
            count++;
        }
        LogUtils.logDebug(tag, "writeOtaData      maxLen = " + (maxLen + 9) + "   count=" + count);
        byte[] tempData = new byte[maxLen];
        byte[] tempData1 = new byte[left];
        for (int i = 0; i < count; i++) {
            // packets flagged with 1 in the bitmap are not resent
            if ((i < bitMap.length) && (bitMap[i] == 1)) {
                continue;
            }
            if (i == count - 1 && left != 0) {
                System.arraycopy(buffer, i * maxLen, tempData1, 0, left);
                LogUtils.logDebug(tag, " SS: tempData1.length " + tempData1.length);
                MbbProtocolApi.getInstance().sendFirmwareData(tempData1,
                        (byte) i, offset + (i * maxLen),
                        otaParams.isOffsetEnable(), mac);
            } else {
                System.arraycopy(buffer, i * maxLen, tempData, 0, maxLen);
                MbbProtocolApi.getInstance().sendFirmwareData(tempData,
                        (byte) i, offset + (i * maxLen),
                        otaParams.isOffsetEnable(), mac);
            }
        }
    }

    /**
     * The array size comes from available(), and a single read() call fills it. The byte count
     * read is only logged. If the file cannot be opened, otaData is cleared.
     */
    private void loadFirmwareFile(String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(path));
            int length = fis.available();
            // The file size is reported with 1234 before the buffer is allocated.
            notifyResultString(1234, "file total size", length + "");
            otaData = new byte[length];
            LogUtils.logVerbose(tag, "" + fis.read(otaData));
        } catch (FileNotFoundException e) {
            otaData = null;
            LogUtils.logVerbose(tag, "FileNotFoundException");
        } catch (IOException e) {
            LogUtils.logVerbose(tag, "IOException");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtils.logInfo(tag, "IOException");
                }
            }
        }
    }

    /**
     * Starts a new HandlerThread named from convertMac of the serial and builds an OtaHandler on
     * its looper; returns null when the looper is unavailable.
     */
    private OtaHandler createOtaHandler(String deviceSn) {
        Looper otaLooper = null;
        HandlerThread yhThread = new HandlerThread("OTAThread:" +
                CommonUtils.convertMac(deviceSn));
        yhThread.start();
        otaLooper = yhThread.getLooper();
        OtaHandler temHandler = null;
        if (otaLooper != null) {
            temHandler = new OtaHandler(otaLooper);
        } else {
            LogUtils.logError(tag, "get otaLooper " + " error");
        }
        return temHandler;
    }

    /**
     * Removes pending messages with the given what from timeoutHandler, for example the 1006 and
     * 1004 timeouts.
     */
    @Override
    public void cancelDelayedMessage(int what) {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(what);
        }
    }

    /**
     * Each notify helper wraps an id, a description and an optional payload in a DeviceResult and
     * passes it to notifyResultInterface on the calling thread.
     */
    private void notifyResult(int deviceResultId, String deviceResultDesc) {
        DeviceResult<Object> deviceResult = new DeviceResult<>(deviceResultId, deviceResultDesc);
        notifyResultInterface.notifyDeviceResult(deviceResult);
    }

    private void notifyResultString(int deviceResultId, String deviceResultDesc, String result) {
        DeviceResult<String> deviceResult = new DeviceResult<>(deviceResultId, deviceResultDesc, result);
        notifyResultInterface.notifyDeviceResult(deviceResult);
    }

    /**
     * notifyResultObject and notifyResultWithData build the same DeviceResult with a typed
     * payload.
     */
    private <T> void notifyResultObject(int deviceResultId, String deviceResultDesc, T result) {
        DeviceResult<T> deviceResult = new DeviceResult<>(deviceResultId, deviceResultDesc, result);
        notifyResultInterface.notifyDeviceResult(deviceResult);
    }

    private <T> void notifyResultWithData(int deviceResultId, String deviceResultDesc, T result) {
        DeviceResult<T> deviceResult = new DeviceResult<>(deviceResultId, deviceResultDesc, result);
        notifyResultInterface.notifyDeviceResult(deviceResult);
    }


}
