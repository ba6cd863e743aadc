package com.huawei.accessory.bluetooth.protocol.entity.base;

/**
 * Result of a request made through MbbProtocolApi: onSuccess with the parsed result, onFailure
 * with an error. onError is the failure path of requests whose failure carries a whole result
 * (the OTA check): onFailure's default passes to it, so a callback handling only onError hears
 * both, and one handling only onFailure must also override onError to hear a refused check.
 *
 * @param <T> result
 * @param <E> error
 */
public interface ResultCallback<T, E> {
    /**
     * 成功
     *
     * @param result 结果
     */
    void onSuccess(T result);

    /**
     * 失败
     *
     * @param error 错误
     */
    default void onFailure(E error) {
        onError(error);
    }

    /**
     * 错误
     *
     * @param error 错误
     */
    default void onError(E error) {
    }
}
