package com.huawei.accessory.task;

/**
 * Progress of a background firmware download: percent done, the saved file's name on success,
 * the failure with its code and data, and other information (a cancel).
 */
public interface OtaProgressListener {
    void onSuccess(String msg);

    void onProgress(int percent);

    void onFailure(int code, Object data);

    void onInfo(int code, String msg);
}
