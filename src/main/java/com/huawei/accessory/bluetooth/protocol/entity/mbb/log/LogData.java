/*
 * Pairs a psn number with a data byte array; both stay unset until assigned.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb.log;

/**
 * 日志数据实体
 *
 */
public class LogData {

    public int psn;

    public byte[] data;

    public LogData() {
    }
}
