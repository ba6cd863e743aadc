package com.huawei.accessory;

/**
 * Answer of the host's device service to a request of DeviceManager: the result code (0 is
 * success), its message and the response body (JSON), if any.
 */
public interface DeleteCallback {
    void onSuccess(int code, String msg, String response);

    void onFailure(int code, String msg, String response);
}
