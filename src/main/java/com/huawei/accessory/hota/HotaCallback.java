package com.huawei.accessory.hota;

/**
 * Progress of a firmware download: onState with the percent done, onMessage with the saved file's
 * name when it is complete and checked, onStateWithData with an error code and a
 * DownloadFailedInfo when it failed, onStateWithMessage when it was cancelled.
 */
public interface HotaCallback {
    void onMessage(String message);

    void onState(int progress);

    void onStateWithData(int error, Object data);

    void onStateWithMessage(int error, String msg);
}
