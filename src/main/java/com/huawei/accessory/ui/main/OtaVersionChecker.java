package com.huawei.accessory.ui.main;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.hota.task.HotaUpdateHelper;

import okhttp3.Callback;

/**
 * Asks the update server whether there is a version newer than the headset's, for pages whose
 * version cache is off, and tells the versions known: the headset's and the newest found.
 */
class OtaVersionChecker {
    private volatile String currentVersion = "";

    /**
     * @return the headset's version checked last and the newest version known ("" when none)
     */
    String[] getVersionInfo() {
        String newVersion = DeviceInfoManager.getInstance().getOtaInfo().getVersion();
        return new String[] {currentVersion, newVersion == null ? "" : newVersion};
    }

    /**
     * Sends the version check for the headset's version; the answer goes to the callback.
     */
    void checkVersion(String version, Callback callback) {
        currentVersion = version == null ? "" : version;
        new HotaUpdateHelper().checkNewVersion(callback);
    }
}
