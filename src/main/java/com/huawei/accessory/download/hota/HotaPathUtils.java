package com.huawei.accessory.download.hota;

import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.ota.path.FileUtils;

import java.io.File;

/**
 * Where the files of the update server's versions are kept on the phone (see ota.path.FileUtils:
 * one folder per version id, holding its firmware, notify file and change log). Paths are "" when
 * unknown.
 */
public final class HotaPathUtils {
    private HotaPathUtils() {
    }

    /**
     * The folder of this version, created when missing.
     */
    public static String getVersionDir(String versionId) {
        return FileUtils.getDownloadDir(versionId);
    }

    /**
     * The notify file of this version if it was downloaded, else "".
     */
    public static String getNotifyFilePath(String versionId) {
        String notifyName = DeviceInfoManager.getInstance().getOtaInfo().getNotifyFileName();
        return FileUtils.getPackagePath(versionId, TextUtils.isEmpty(notifyName) ? "custom_notify.xml" : notifyName);
    }

    /**
     * The folder of this version if it is on the phone, else "".
     */
    public static String getPackageDir(String versionId) {
        return FileUtils.getPackageDir(versionId);
    }

    /**
     * The firmware file of this version if it is on the phone, else "".
     */
    public static String getFirmwarePath(String versionId, String firmwareName) {
        return FileUtils.getPackagePath(versionId, firmwareName);
    }

    /**
     * The folder of the version found for this device (the current OTA info, when it is this
     * device's), else "".
     */
    public static String getDeviceOtaDir(String mac, String deviceModel) {
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        if (TextUtils.isEmpty(mac) || !mac.equals(manager.getDeviceSn())) {
            return "";
        }
        String versionId = manager.getOtaInfo().getVersionId();
        String dir = FileUtils.getPackageDir(versionId);
        return TextUtils.isEmpty(dir) ? "" : new File(dir).getPath();
    }
}
