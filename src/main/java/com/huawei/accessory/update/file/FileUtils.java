package com.huawei.accessory.update.file;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;

import java.io.File;

/**
 * Where the silent update keeps its files, inside the app's "NewOtaFiles" folder: one folder per
 * device and model for the downloaded firmware ("version.bin"), and one upgrade folder for the
 * files of an upgrade under way. Folder names hold the hash of the address, not the address.
 */
public class FileUtils {
    private static final String TAG = "UpdateFileUtils";

    private static final String OTA_DIR = "NewOtaFiles";

    private FileUtils() {
    }

    /**
     * The upgrade folder; null when the app context is not set yet.
     */
    public static File getUpgradeDir() {
        File root = getOtaRoot();
        return root == null ? null : new File(root, "upgrade");
    }

    /**
     * The firmware folder of the device with this address and model, created when missing; ""
     * without an address or an app context.
     */
    public static String getFirmwareDir(String mac, String model) {
        File root = getOtaRoot();
        if (root == null || TextUtils.isEmpty(mac)) {
            return "";
        }
        File dir = new File(new File(root, "devices"), DeviceIdEncoder.toStorageKey(mac) + "_" + model);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.logError(TAG, "getFirmwareDir: mkdirs failed");
            return "";
        }
        return dir.getPath();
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
