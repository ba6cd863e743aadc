package com.huawei.accessory.ota.path;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.LogUtils;

import java.io.File;

/**
 * Where OTA packages live: under the app's "NewOtaFiles" folder, one folder per saved package
 * (its version id), with download temp files and unpacked files in folders of their own. Paths
 * are null when the app context is not set yet.
 */
public class FileUtils {
    private static final String TAG = "OtaPathFileUtils";

    private static final String OTA_DIR = "NewOtaFiles";

    private FileUtils() {
    }

    /**
     * The cache folder of the package saved under this id, in the app's cache directory.
     */
    public static String getCacheFilePath(String saveId) {
        Context context = DeviceInfoManager.getInstance().getAppContext();
        if (context == null || TextUtils.isEmpty(saveId)) {
            LogUtils.logError(TAG, "getCacheFilePath: no context or id");
            return null;
        }
        return new File(new File(context.getCacheDir(), OTA_DIR), saveId).getPath();
    }

    /**
     * The folder the package saved under this id is kept in.
     */
    public static String getPackageFilePath(String saveId) {
        File root = getOtaRoot();
        if (root == null || TextUtils.isEmpty(saveId)) {
            return null;
        }
        return new File(root, saveId).getPath();
    }

    /**
     * The temp file a download of this package writes to, by the download's record id.
     */
    public static String getTempFilePath(String saveId, String downloadId) {
        File root = getOtaRoot();
        if (root == null || TextUtils.isEmpty(saveId)) {
            return null;
        }
        return new File(new File(root, "temp"), saveId + "_" + downloadId + ".tmp").getPath();
    }

    /**
     * The folder the package is unpacked to, by the package's hash; null without a hash.
     */
    public static String getUnpackTempFilePath(String saveId, String hashCode) {
        File root = getOtaRoot();
        if (root == null || TextUtils.isEmpty(saveId) || TextUtils.isEmpty(hashCode)) {
            return null;
        }
        return new File(new File(root, "unpack"), saveId + "_" + hashCode).getPath();
    }

    /**
     * The folder of this version's package, created when missing (the downloads of the version
     * are written there); "" without an id or an app context.
     */
    public static String getDownloadDir(String versionId) {
        String path = getPackageFilePath(versionId);
        if (path == null) {
            return "";
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.logError(TAG, "getDownloadDir: mkdirs failed");
            return "";
        }
        return dir.getPath();
    }

    /**
     * The folder of this version's package if it is on the phone, else "".
     */
    public static String getPackageDir(String versionId) {
        String path = getPackageFilePath(versionId);
        return path != null && new File(path).isDirectory() ? path : "";
    }

    /**
     * The file of this version's package with the given name if it is on the phone, else "".
     */
    public static String getPackagePath(String versionId, String fileName) {
        String dir = getPackageDir(versionId);
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return "";
        }
        File file = new File(dir, fileName);
        return file.isFile() ? file.getPath() : "";
    }

    private static File getOtaRoot() {
        Context context = DeviceInfoManager.getInstance().getAppContext();
        if (context == null) {
            LogUtils.logError(TAG, "no app context");
            return null;
        }
        return context.getDir(OTA_DIR, Context.MODE_PRIVATE);
    }
}
