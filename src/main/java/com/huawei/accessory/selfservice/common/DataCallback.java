package com.huawei.accessory.selfservice.common;

/**
 * 数据请求结果回调接口
 *
 */
public interface DataCallback<T> {
    /**
     * 请求结果回调
     *
     * @param data 数据
     * @param type 请求类型
     */
    void onResult(T data, int type);

    /**
     * 请求错误信息
     *
     * @param errorMsg 错误信息
     */
    void onError(String errorMsg);
}
