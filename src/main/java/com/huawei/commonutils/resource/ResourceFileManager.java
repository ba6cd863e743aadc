package com.huawei.commonutils.resource;

import android.content.Context;

import com.huawei.accessory.utils.FileUtils;
import com.huawei.accessory.utils.LogUtils;

import java.io.File;

/**
 * Finds the files (videos, pictures) of a product's downloaded resource package.
 */
public final class ResourceFileManager {
    private static final String TAG = "ResourceFileManager";

    private static final ResourceFileManager INSTANCE = new ResourceFileManager();

    private ResourceFileManager() {
    }

    public static ResourceFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * The path of a file of the product's resource package, or "" while it is not downloaded.
     *
     * @param context caller's context
     * @param productId product whose package holds the file
     * @param fileName file name with suffix, e.g. "roc_hm_slide_new.mp4"
     * @return the file's path, or ""
     */
    public String getFilePath(Context context, String productId, String fileName) {
        File file = new File(FileUtils.getMenuFilePath(productId), fileName);
        if (!file.isFile()) {
            LogUtils.logInfo(TAG, "resource not downloaded: " + fileName);
            return "";
        }
        return file.getPath();
    }
}
