package com.huawei.accessory.selfservice.common;

/**
 * 简单状态执行回调接口
 *
 */
public interface StatusCallback {
    /**
     * 操作成功
     */
    void onSuccess();

    /**
     * 操作失败，并返回错误消息
     *
     * @param message 错误信息
     */
    void onFailure(String message);
}
