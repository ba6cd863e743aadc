package com.huawei.accessory.utils.network;

/**
 * 请求返回接口
 */
public interface ReqCallBack<T> {
    /**
     * 成功后的回调方法
     *
     * @param data 回调对象
     */
    void onReqSuccess(T data);

    /**
     * 失败后的回调方法
     *
     * @param errorMsg 错误信息
     */
    void onReqFailed(String errorMsg);
}
