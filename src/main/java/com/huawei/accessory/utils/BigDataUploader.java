package com.huawei.accessory.utils;

import java.util.List;
import java.util.Map;

/**
 * Reports the big-data packages a device sent (as hex text, gathered by the older protocol code)
 * as the device's big-data upload, one report per package.
 */
public class BigDataUploader {
    private static final String TAG = "BigDataUploader";

    private BigDataUploader() {
    }

    public static void upload(List<Map<String, String>> packages, long executeTime) {
        LogUtils.logInfo(TAG, "upload " + packages.size() + " packages gathered in " + executeTime + " ms");
        for (Map<String, String> item : packages) {
            HiAnalyticsUtils.reportDeviceBigdata(item.get("package"));
        }
    }
}
