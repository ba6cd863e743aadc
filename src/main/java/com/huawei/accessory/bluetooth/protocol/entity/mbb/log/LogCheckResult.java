/*
 * Holds a log check reply: CRC bytes plus an error code that counts as success only when it equals
 * 100000.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb.log;

/**
 * 日志检查结果对象
 */
public class LogCheckResult {

    public int errorCode = 1001;
    public byte[] crc;

    /**
     * 是否校验成功
     *
     * @return 是否校验成功
     */
    public boolean isSuccess() {
        return errorCode == 100000;
    }
}
