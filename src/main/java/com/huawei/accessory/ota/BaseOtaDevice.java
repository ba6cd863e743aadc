package com.huawei.accessory.ota;

import com.huawei.accessory.datatype.NotifyResultInterface;
import com.huawei.accessory.utils.LogUtils;

/**
 * One OTA session with a headset: the check (0901), the transfer the headset asks for, cancel, and
 * the background (silent) variant. Every result goes to the NotifyResultInterface given at
 * construction.
 */
public abstract class BaseOtaDevice {
    private static final String TAG = "BaseOtaDevice";

    protected NotifyResultInterface notifyResultInterface;

    public BaseOtaDevice(NotifyResultInterface resultInterface) {
        notifyResultInterface = resultInterface;
    }

    /**
     * Clears the per-round command flags.
     */
    public abstract void resetOtaStates();

    public abstract int getSilentMode();

    public abstract void setSilentMode(int silentMode);

    /**
     * Sends the OTA check for the given version; the answer comes back as result 192 (go) or 191.
     */
    public abstract void startOta(String version);

    /**
     * Starts the transfer of the package downloaded for the current OTA info.
     */
    public abstract void continueOtaAfterDownload();

    public abstract void cancelUpdate();

    public abstract void cancelDelayedMessage(int what);

    /**
     * Installs an already downloaded package in the background.
     */
    protected abstract void startSilentUpdate(String firmwarePath, String version, String model, int mode,
        String mac);

    /**
     * Background update of the package at firmwarePath to the given version, in mode 2 (silent).
     */
    public void startUpdate(String firmwarePath, String version, String model, String mac) {
        startSilentUpdate(firmwarePath, version, model, 2, mac);
    }

    /**
     * Marks a background update as running, so the pages know an OTA is under way.
     */
    protected void initSilentUpdate(String firmwarePath, String version, int mode, String mac) {
        LogUtils.logInfo(TAG, "initSilentUpdate version = " + version + " mode = " + mode);
        CommandState.COMMAND_STATE_BACK_OTA.setState(mode == 0 ? 0 : 1);
    }
}
