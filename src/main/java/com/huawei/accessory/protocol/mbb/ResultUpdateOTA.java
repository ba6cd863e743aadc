/*
 * Holds an OTA update result: a battery value and an error code, both ints that read 0 until set.
 */
package com.huawei.accessory.protocol.mbb;

public class ResultUpdateOTA {
    private int battery;
    private int errorCode;

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
