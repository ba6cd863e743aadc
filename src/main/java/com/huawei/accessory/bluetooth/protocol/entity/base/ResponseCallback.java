package com.huawei.accessory.bluetooth.protocol.entity.base;

/**
 * Receives the device's reply to one request, or the code of its failure.
 */
public interface ResponseCallback {
    /**
     * 设备应答
     *
     * @param appData 应答数据，含服务号和命令号
     */
    void onResponse(byte[] appData);

    /**
     * 请求失败
     *
     * @param errorCode 错误码
     */
    void onFailed(int errorCode);
}
