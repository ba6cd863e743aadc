package com.huawei.accessory.hearing.network;

/**
 * Download listener of OkhttpUtils.downloadFile(url, dir, name, HearingModel). All calls arrive on
 * the main thread.
 */
public interface HearingModel {
    /**
     * Download progress in percent, 0 to 100.
     */
    void onProgress(int progress);

    /**
     * The file is saved as fileName in folderPath.
     */
    void onSuccess(String folderPath, String fileName);

    /**
     * The download failed: 20025 empty path or name, 20021 network failure, 20020 failed while
     * saving.
     */
    void onError(String errorCode, String msg);
}
