package com.huawei.accessory.bluetooth.protocol.entity.base;

import com.huawei.accessory.utils.LogUtils;

/**
 * A ResponseCallback that reports failures to a ResultCallback; each request overrides
 * onResponse to parse the reply into the result its ResultCallback expects.
 */
public abstract class ResultResponseCallback implements ResponseCallback {
    private static final String TAG = "ResultResponseCallback";

    private final ResultCallback callback;

    public ResultResponseCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * The code goes to onFailure. Callbacks whose error type is text get the code as text.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onFailed(int errorCode) {
        LogUtils.logError(TAG, "request failed, errorCode=" + errorCode);
        if (callback == null) {
            return;
        }
        try {
            callback.onFailure(errorCode);
        } catch (ClassCastException e) {
            callback.onFailure(String.valueOf(errorCode));
        }
    }
}
