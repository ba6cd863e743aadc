/*
 * Holds the OTA parameters negotiated with the device: app wait and device restart timeouts, unit
 * size, interval, an ack flag and an error code, all ints.
 */
package com.huawei.accessory.protocol.mbb;

public class NegotiateParameterResult {

    /**
     * Each field starts at 0, and no setter checks its range, so a negative or zero timeout is
     * stored as given.
     */
    private int app_wait_Timeout;
    private int device_restart_Timeout;
    private int ota_unit_size;
    private int interval;
    /**
     * ack_enable is an int flag rather than a boolean, and its accepted values are not checked
     * here.
     */
    private int ack_enable;
    private int errorCode;

    public int getApp_wait_Timeout() {
        return app_wait_Timeout;
    }

    public void setApp_wait_Timeout(int app_wait_Timeout) {
        this.app_wait_Timeout = app_wait_Timeout;
    }

    public int getDevice_restart_Timeout() {
        return device_restart_Timeout;
    }

    public void setDevice_restart_Timeout(int device_restart_Timeout) {
        this.device_restart_Timeout = device_restart_Timeout;
    }

    public int getOta_unit_size() {
        return ota_unit_size;
    }

    public void setOta_unit_size(int ota_unit_size) {
        this.ota_unit_size = ota_unit_size;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getAck_enable() {
        return ack_enable;
    }

    public void setAck_enable(int ack_enable) {
        this.ack_enable = ack_enable;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
