package com.huawei.accessory.device;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ErrorCodeModel;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTACheckResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTADeviceApplyData;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAFileSizeNotify;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAPackageValidityResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAParams;
import com.huawei.accessory.datatype.DeviceResult;
import com.huawei.accessory.datatype.DeviceTypeEnum;
import com.huawei.accessory.datatype.NotifyResultInterface;
import com.huawei.accessory.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State the app keeps about the current device: its type, whether a detail page is open (which
 * blocks the silent update), and the firmware update session with the headset. The update runs
 * over the OTA commands of MbbProtocolApi (service 9): 0901 check, 0902 negotiation, 0903 data
 * requests answered with 0904 packets, 0905 progress, 0906 package check, 0907 error, 0908 cancel.
 * Its results go to the EventBus as EventMessage(code, DeviceResult) and to the listeners
 * registered here: 191/192 check failed/passed, 700 progress (JSON of OTAFileSizeNotify), 202
 * transfer finished, 200/201 package valid/invalid, 1111 error reported by the device or timeout,
 * 900 cancel confirmed, 998 negotiation failed.
 */
public class DeviceStateManager implements NotifyResultInterface {
    private static final String TAG = "DeviceStateManager";

    /**
     * Message of the overall session limit (10 minutes).
     */
    private static final int MSG_SESSION_TIMEOUT = 1006;

    private static final long SESSION_TIMEOUT = 600000L;

    private static final String SESSION_TAG = "ota_session";

    private static final String SILENT_START_TAG = "ota_silent_start";

    private static final byte OTA_SERVICE = 9;

    private static volatile DeviceStateManager instance;

    private final Map<String, NotifyResultInterface> listeners = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable sessionTimeout = new Runnable() {
        @Override
        public void run() {
            LogUtils.logError(TAG, "ota session timeout");
            notifyDeviceResult(new DeviceResult<Object>(1111, "ota timeout", "100009"));
            cancelOta();
        }
    };

    private volatile DeviceTypeEnum deviceType;

    private volatile int pageState;

    private volatile boolean checkPending;

    private volatile boolean sessionRunning;

    private volatile boolean finishReported;

    private int otaMode;

    private String otaMac;

    private byte[] otaData;

    private OTAParams otaParams;

    private int packetSequence;

    private DeviceStateManager() {
    }

    public static DeviceStateManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStateManager.class) {
                if (instance == null) {
                    instance = new DeviceStateManager();
                }
            }
        }
        return instance;
    }

    public void setDeviceType(DeviceTypeEnum deviceType) {
        this.deviceType = deviceType;
    }

    public DeviceTypeEnum getDeviceType() {
        return deviceType;
    }

    /**
     * A detail page sets 1 when it opens and 0 when it goes away. The pages name this call
     * differently (setActivityState, setDeviceState, setDetailState, setLockState, setMode,
     * setState); all set this one state.
     */
    public void setPageState(int state) {
        pageState = state;
    }

    public void setActivityState(int state) {
        setPageState(state);
    }

    public void setDeviceState(int state) {
        setPageState(state);
    }

    public void setDetailState(int state) {
        setPageState(state);
    }

    public void setDetailPageState(int state) {
        setPageState(state);
    }

    public void setLockState(int state) {
        setPageState(state);
    }

    public void setMode(int state) {
        setPageState(state);
    }

    public void setState(int state) {
        setPageState(state);
    }

    /**
     * 1 while the silent update must not run: a detail page is open (the user may update by hand)
     * or an update session is running; 0 otherwise.
     */
    public int getSilentOtaStatus() {
        return (pageState != 0 || sessionRunning) ? 1 : 0;
    }

    /**
     * Registers a listener for the update results under a tag; a later one replaces it.
     */
    public void registerListener(String tag, NotifyResultInterface listener) {
        if (tag != null && listener != null) {
            listeners.put(tag, listener);
        }
    }

    public void unregisterListener(String tag) {
        if (tag != null) {
            listeners.remove(tag);
        }
    }

    public void removeListener(String tag) {
        unregisterListener(tag);
    }

    @Override
    public void notifyDeviceResult(DeviceResult deviceResult) {
        LogUtils.logDebug(TAG, "device result " + deviceResult.getCode());
        for (NotifyResultInterface listener : listeners.values()) {
            listener.notifyDeviceResult(deviceResult);
        }
        EventBus.getInstance().post(new EventMessage(deviceResult.getCode(), deviceResult));
    }

    /**
     * Loads the firmware file and asks the current device (0901) whether it can take it: 192 with
     * the check result if so, 191 if not.
     */
    public void sendOtaRequest(String firmwarePath) {
        String mac = DeviceInfoManager.getInstance().getDeviceAddress();
        String version = DeviceInfoManager.getInstance().getOtaInfo().getVersion();
        // The update screen passes its version here; the downloaded firmware of the OTA info is
        // then the file to send.
        if (!loadFirmware(firmwarePath) && !loadFirmware(DeviceInfoManager.getInstance().getOtaInfo().getFirmwarePath())) {
            LogUtils.logError(TAG, "sendOtaRequest: firmware file not readable");
        }
        checkDevice(version == null ? "" : version, 0, mac);
    }

    /**
     * Silent update of a connected device with a downloaded file (mode 2): after the check passes,
     * the session starts when the device asks for it (090a), unless the silent update is blocked
     * by then.
     */
    public void startOta(String firmwarePath, String version, String packageHash, int mode, final String mac) {
        LogUtils.logDebug(TAG, "startOta mode " + mode + ", hash " + packageHash);
        if (getSilentOtaStatus() == 1 || !loadFirmware(firmwarePath)) {
            return;
        }
        BluetoothDeviceManager.getInstance().setSilentUpdating(true, mac);
        MbbProtocolApi.getInstance().registerNotifyListener(mac, SILENT_START_TAG, new MessageListener() {
            @Override
            public void onNotify(ProtocolMessage message) {
                if (message.getServiceID() != OTA_SERVICE || message.getCommandID() != 10) {
                    return;
                }
                MbbProtocolApi.getInstance().unregisterNotifyListener(mac, SILENT_START_TAG);
                if (getSilentOtaStatus() == 1) {
                    LogUtils.logInfo(TAG, "silent update blocked, 090a ignored");
                    BluetoothDeviceManager.getInstance().setSilentUpdating(false, mac);
                    return;
                }
                startSession(mac);
            }
        });
        checkDevice(version == null ? "" : version, mode, mac);
    }

    /**
     * Starts sending the loaded firmware to the device that passed the check.
     */
    public void startUpgrade() {
        startSession(otaMac != null ? otaMac : DeviceInfoManager.getInstance().getDeviceAddress());
    }

    /**
     * Ends the session after the device accepted the package.
     */
    public void finishUpgrade() {
        endSession();
        otaData = null;
    }

    /**
     * Drops the pending update request, so a late answer to the check starts nothing.
     */
    public void cancelDownload() {
        checkPending = false;
        if (!sessionRunning) {
            otaData = null;
        }
    }

    /**
     * Asks the device to cancel the update (0908); 900 once it confirms.
     */
    public void cancelOta() {
        final String mac = otaMac != null ? otaMac : DeviceInfoManager.getInstance().getDeviceAddress();
        endSession();
        MbbProtocolApi.getInstance().cancelOtaUpgrade(new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                notifyDeviceResult(new DeviceResult<Object>(900, "ota state", "" + result));
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "cancel ota failed " + error);
            }
        }, mac);
    }

    /**
     * The session has reached the given state: its pending message of that code (e.g. the 1006
     * session limit) is no longer needed.
     */
    public void updateState(int state) {
        if (state == MSG_SESSION_TIMEOUT) {
            handler.removeCallbacks(sessionTimeout);
        }
    }

    public void reportState(int state) {
        updateState(state);
    }

    /**
     * Clears the session state after the device has restarted on the new firmware.
     */
    public void resetState() {
        endSession();
        checkPending = false;
        finishReported = false;
        packetSequence = 0;
    }

    private boolean loadFirmware(String firmwarePath) {
        if (TextUtils.isEmpty(firmwarePath)) {
            return false;
        }
        try {
            otaData = Files.readAllBytes(new File(firmwarePath).toPath());
            return true;
        } catch (IOException e) {
            LogUtils.logError(TAG, "read firmware failed");
            otaData = null;
            return false;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void checkDevice(String version, int mode, String mac) {
        otaMac = mac;
        otaMode = mode;
        checkPending = true;
        // The check's failure carries a whole result, its transport failure a code: raw callback.
        MbbProtocolApi.getInstance().checkDeviceOtaState(version, 256, (byte) mode, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (!checkPending) {
                    return;
                }
                checkPending = false;
                if (otaMode != 2) {
                    notifyDeviceResult(new DeviceResult<>(192, "", result));
                }
            }

            @Override
            public void onFailure(Object error) {
                if (!checkPending) {
                    return;
                }
                checkPending = false;
                OTACheckResult checkResult;
                if (error instanceof OTACheckResult) {
                    checkResult = (OTACheckResult) error;
                } else {
                    checkResult = new OTACheckResult();
                    checkResult.setBatteryThreshold(20);
                    checkResult.setErrorCode(error instanceof Integer ? (Integer) error : -1);
                }
                if (otaMode == 2) {
                    MbbProtocolApi.getInstance().unregisterNotifyListener(otaMac, SILENT_START_TAG);
                    BluetoothDeviceManager.getInstance().setSilentUpdating(false, otaMac);
                    return;
                }
                notifyDeviceResult(new DeviceResult<>(191, "check ota failed", checkResult));
            }

            @Override
            public void onError(Object checkResult) {
                // MbbProtocolApi hands a refused check's whole result to onError
                onFailure(checkResult);
            }
        }, mac);
    }

    private void startSession(final String mac) {
        if (otaData == null) {
            LogUtils.logError(TAG, "no firmware loaded, session not started");
            notifyDeviceResult(new DeviceResult<>(998, "no firmware", Integer.valueOf(100009)));
            return;
        }
        otaMac = mac;
        sessionRunning = true;
        finishReported = false;
        packetSequence = 0;
        handler.removeCallbacks(sessionTimeout);
        handler.postDelayed(sessionTimeout, SESSION_TIMEOUT);
        MbbProtocolApi.getInstance().registerNotifyListener(mac, SESSION_TAG, sessionListener);
        MbbProtocolApi.getInstance().getUpgradeParams(new ResultCallback<OTAParams, Integer>() {
            @Override
            public void onSuccess(OTAParams params) {
                otaParams = params;
                MbbProtocolApi.getInstance().notifyAppUpgradeStatus((byte) 1, mac);
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "0902 failed " + error);
                endSession();
                notifyDeviceResult(new DeviceResult<>(998, "COMMOND_PARAMETER_UPDATE FIAL", Integer.valueOf(100009)));
            }
        }, mac);
    }

    private void endSession() {
        handler.removeCallbacks(sessionTimeout);
        if (otaMac != null) {
            MbbProtocolApi.getInstance().unregisterNotifyListener(otaMac, SESSION_TAG);
            if (otaMode == 2) {
                BluetoothDeviceManager.getInstance().setSilentUpdating(false, otaMac);
            }
        }
        sessionRunning = false;
    }

    private final MessageListener sessionListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage message) {
            if (message.getServiceID() != OTA_SERVICE || !sessionRunning) {
                return;
            }
            switch (message.getCommandID()) {
                case 3:
                    sendRequestedData(MbbProtocolCodec.parseOtaDeviceApplyData(message.getAppData()), message.getMac());
                    break;
                case 5:
                    OTAFileSizeNotify size = MbbProtocolCodec.parseOtaFileSizeNotify(message.getAppData());
                    int ratio = TextUtils.isEmpty(size.getProgressRatio()) ? 100 : Integer.parseInt(size.getProgressRatio());
                    size.setReceivedFileSize(size.getReceivedFileSize() * ratio);
                    notifyDeviceResult(new DeviceResult<Object>(700, "", new Gson().toJson(size)));
                    break;
                case 6:
                    onPackageChecked(message);
                    break;
                case 7:
                    ErrorCodeModel error = MbbProtocolCodec.parseErrorCode(message.getAppData());
                    endSession();
                    notifyDeviceResult(new DeviceResult<Object>(1111, "0907 ota state", "" + error.getErrorCode()));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Answers a 0903 request with the asked window of the file, in packets of the negotiated unit
     * size.
     */
    private void sendRequestedData(OTADeviceApplyData apply, String mac) {
        if (otaData == null || otaParams == null) {
            LogUtils.logError(TAG, "0903 before firmware and parameters are known");
            return;
        }
        int start = Math.max(0, apply.getFileOffset());
        int end = Math.min(otaData.length, start + Math.max(0, apply.getFileLength()));
        int unit = otaParams.getOtaUnitSize() > 0 ? otaParams.getOtaUnitSize() : end - start;
        for (int offset = start; offset < end && unit > 0; offset += unit) {
            byte[] packet = Arrays.copyOfRange(otaData, offset, Math.min(end, offset + unit));
            MbbProtocolApi.getInstance().sendFirmwareData(packet, packetSequence & 0xFF, offset, otaParams.isOffsetEnable(), mac);
            packetSequence++;
        }
    }

    private void onPackageChecked(ProtocolMessage message) {
        if (finishReported) {
            return;
        }
        finishReported = true;
        OTAPackageValidityResult validity = MbbProtocolCodec.parseOtaPackageValidity(message.getAppData());
        MbbProtocolApi.getInstance().responseOtaFileCheck(message.getMac());
        notifyDeviceResult(new DeviceResult<Object>(202, "CMD_PACKAGE_UPDATE_FINISH", "" + validity.getDeviceRestartTime()));
        if (validity.getPackageValidity() == 1) {
            DeviceInfoManager.getInstance().updateHotaVersion("", message.getMac());
            notifyDeviceResult(new DeviceResult<Object>(200, "package validity success", new Gson().toJson(validity)));
        } else {
            notifyDeviceResult(new DeviceResult<Object>(201, "package validity failed", "" + validity.getPackageValidity()));
        }
        endSession();
    }
}
