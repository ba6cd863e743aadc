package com.huawei.accessory.utils.network;

/**
 * 带进度的请求返回接口
 */
public interface ReqProgressCallBack<T> extends ReqCallBack<T> {
    /**
     * 进度回调
     *
     * @param total 总字节流
     * @param current 当前进度
     */
    void onProgress(long total, long current);
}
