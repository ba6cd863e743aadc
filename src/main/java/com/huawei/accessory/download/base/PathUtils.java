package com.huawei.accessory.download.base;

import com.huawei.accessory.ota.path.FileUtils;

/**
 * Where the files the update server gave for a version are kept on the phone: all in the
 * version's folder (its change log, notify file, firmware). Paths are "" when there is no app
 * context or id yet.
 */
public class PathUtils {
    private PathUtils() {
    }

    /**
     * The folder the firmware of this version and its change log are kept in.
     */
    public static String getFirmwarePath(String versionId) {
        return FileUtils.getDownloadDir(versionId);
    }

    /**
     * The folder the notify file of this version is kept in.
     */
    public static String getNotifyFilePath(String versionId) {
        return FileUtils.getDownloadDir(versionId);
    }
}
