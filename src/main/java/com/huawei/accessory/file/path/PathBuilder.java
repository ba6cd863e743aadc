package com.huawei.accessory.file.path;

import com.huawei.accessory.ota.path.FileUtils;

/**
 * Path of the folder a version's package is downloaded to.
 */
public class PathBuilder {
    private PathBuilder() {
    }

    public static String getVersionPath(String versionId) {
        return FileUtils.getDownloadDir(versionId);
    }
}
