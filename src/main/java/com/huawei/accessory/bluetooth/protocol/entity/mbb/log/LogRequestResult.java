/*
 * Holds a log request reply: errorCode 100000 means success, and hasExtra is true only when a name
 * is set and offset has moved off its -1 default.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb.log;

/**
 * 申请结果对象
 *
 */
public class LogRequestResult {
    public int errorCode = 1001;

    public String name;

    public int offset = -1;

    /**
     * 是否请求申请是否成功
     *
     * @return true 表示请求成功，否则为false
     */
    public boolean isSuccess() {
        // 错误码100000表示成功
        return (this.errorCode == 100000);
    }

    public boolean hasExtra() {
        return name != null && offset != -1;
    }
}
