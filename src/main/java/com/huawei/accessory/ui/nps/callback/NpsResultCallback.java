package com.huawei.accessory.ui.nps.callback;

/**
 * The result of one request to the survey server.
 *
 * @param <T> the parsed response
 */
public interface NpsResultCallback<T> {
    /**
     * The server answered with success.
     *
     * @param result the parsed response
     */
    void onSuccess(T result);

    /**
     * The request failed.
     *
     * @param code the HTTP status, or 0 when no answer came
     * @param message why
     */
    void onFailure(int code, String message);
}
