package com.huawei.accessory.download.base;

/**
 * Outcome of a download of the update server's files: the parsed content, or an error code and
 * message.
 *
 * @param <T> what the downloaded file is parsed into
 */
public interface DownloadCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String message);
}
